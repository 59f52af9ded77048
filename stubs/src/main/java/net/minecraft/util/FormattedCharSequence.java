// Stand-in for Minecraft's FormattedCharSequence (the game can't be had here): styled code points to visit, kept plain.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/**
 * Here forward passes a lone surrogate on unchanged, while Minecraft's forward yields the
 * replacement character for it.
 */
@FunctionalInterface
public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = sink -> true;

    boolean accept(FormattedCharSink sink);

    static FormattedCharSequence codepoint(int codePoint, Style style) {
        return sink -> sink.accept(0, style, codePoint);
    }

    static FormattedCharSequence forward(String text, Style style) {
        return sink -> {
            for (int i = 0; i < text.length(); ) {
                int cp = text.codePointAt(i);
                if (!sink.accept(i, style, cp)) {
                    return false;
                }
                i += Character.charCount(cp);
            }
            return true;
        };
    }

    static FormattedCharSequence composite(java.util.List<FormattedCharSequence> parts) {
        return sink -> {
            for (FormattedCharSequence p : parts) {
                if (!p.accept(sink)) {
                    return false;
                }
            }
            return true;
        };
    }
}
