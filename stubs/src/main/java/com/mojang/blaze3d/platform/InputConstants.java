// Stand-in for Mojang's InputConstants (the game can't be had here): only what this mod calls, kept plain.
package com.mojang.blaze3d.platform;

public class InputConstants {
    // GLFW key codes.
    public static final int KEY_RETURN = 257;
    public static final int KEY_RIGHT = 262;
    public static final int KEY_LEFT = 263;
    public static final int KEY_PAGEUP = 266;
    public static final int KEY_PAGEDOWN = 267;
    public static final int KEY_HOME = 268;
    public static final int KEY_END = 269;
    public static final int KEY_NUMPADENTER = 335;

    public static final Key UNKNOWN = new Key(Type.KEYSYM, -1);

    public enum Type {
        KEYSYM,
        MOUSE
    }

    /**
     * No equals here; the game's Key compares type and value.
     */
    public static final class Key {
        private final Type type;
        private final int value;

        public Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        public Type getType() {
            return type;
        }

        public int getValue() {
            return value;
        }
    }
}
