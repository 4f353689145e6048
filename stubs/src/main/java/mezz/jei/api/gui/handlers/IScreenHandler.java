// Stand-in for JEI's IScreenHandler: gives a screen's GUI area (JEI keeps its overlay out of it), or null.
package mezz.jei.api.gui.handlers;

import net.minecraft.client.gui.screens.Screen;

public interface IScreenHandler<T extends Screen> {
    IGuiProperties apply(T screen);
}
