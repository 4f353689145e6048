// Stand-in for Minecraft's KeyMapping: a named control bound to one key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping {
    private final InputConstants.Key key;

    public KeyMapping(String name, InputConstants.Type type, int value, String category) {
        this.key = type.getOrCreate(value);
    }

    public boolean isActiveAndMatches(InputConstants.Key pressed) {
        return key.equals(pressed);
    }
}
