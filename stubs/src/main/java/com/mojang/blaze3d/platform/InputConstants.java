// Stand-in for Mojang's InputConstants: GLFW key codes and the keys of the keyboard and the mouse.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_BACKSPACE = 259, KEY_DELETE = 261, KEY_RIGHT = 262, KEY_LEFT = 263,
            KEY_HOME = 268, KEY_END = 269, KEY_ESCAPE = 256, KEY_UP = 265, KEY_DOWN = 264;

    private InputConstants() {
    }

    public static Key getKey(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.getOrCreate(scanCode) : Type.KEYSYM.getOrCreate(keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE, MOUSE;

        public Key getOrCreate(int value) {
            // New record each call; Mojang caches keys.
            return new Key(this, value);
        }
    }

    public record Key(Type type, int value) {
    }
}
