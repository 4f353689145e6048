// Stand-in for JEI's IJeiInputHandler: a recipe layout's handling of the mouse and keys (true when handled).
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;

public interface IJeiInputHandler {
    boolean handleInput(double mouseX, double mouseY, IJeiUserInput input);

    void handleMouseMoved(double mouseX, double mouseY);

    boolean handleMouseDragged(double mouseX, double mouseY, InputConstants.Key button, double dragX, double dragY);

    boolean handleMouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);
}
