// Stand-in for Minecraft's TextColor (the game can't be had here): an RGB text colour, kept plain.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        Integer c = format.getColor();
        return c == null ? null : new TextColor(c);
    }

    public int getValue() {
        return value;
    }

    public String serialize() {
        for (ChatFormatting f : ChatFormatting.values()) {
            if (f.isColor() && f.getColor() == value) {
                return f.getName();
            }
        }
        return String.format("#%06X", value);
    }

    public static TextColor parse(String s) {
        if (s.startsWith("#")) {
            // A malformed hex code throws NumberFormatException here, where the game's colour
            // parser returns an error result instead.
            return fromRgb(Integer.parseInt(s.substring(1), 16));
        }
        ChatFormatting f = ChatFormatting.getByName(s);
        return f == null ? null : fromLegacyFormat(f);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TextColor t && t.value == value;
    }

    @Override
    public int hashCode() {
        return value;
    }

    @Override
    public String toString() {
        return serialize();
    }
}
