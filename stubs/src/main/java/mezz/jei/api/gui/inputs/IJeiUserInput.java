// Stand-in for JEI's IJeiUserInput: a key or mouse button pressed (or only tried, when simulated).
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;
import mezz.jei.api.runtime.IJeiKeyMapping;
import net.minecraft.client.KeyMapping;

public interface IJeiUserInput {
    InputConstants.Key getKey();

    int getModifiers();

    boolean isSimulate();

    boolean is(KeyMapping mapping);

    boolean is(IJeiKeyMapping mapping);
}
