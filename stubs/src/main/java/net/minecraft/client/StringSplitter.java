// Stand-in for Minecraft's StringSplitter (the game can't be had here): only what this mod calls, kept plain; widths and word wrapping.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Widths come from a fixed table, not from font glyphs, and styles are never read, so bold text
 * measures the same as plain; in the game, bold adds a pixel per character.
 */
public class StringSplitter {
    /** Width in gui pixels of one code point, the 1-pixel gap included. */
    public static int charWidth(int codePoint) {
        return switch (codePoint) {
            case '\n' -> 0;
            case 'i', '!', ',', '.', ':', ';', '|', '\'' -> 2;
            case 'l', '`' -> 3;
            case ' ', 't', 'I', '[', ']' -> 4;
            case 'f', 'k', '<', '>', '(', ')', '{', '}', '"', '*' -> 5;
            case '@', '~' -> 7;
            default -> 6;
        };
    }

    public int stringWidth(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            width += charWidth(cp);
            i += Character.charCount(cp);
        }
        return width;
    }

    public int stringWidth(FormattedText text) {
        return stringWidth(text.getString());
    }

    public int stringWidth(FormattedCharSequence text) {
        int[] width = {0};
        text.accept((index, style, cp) -> {
            width[0] += charWidth(cp);
            return true;
        });
        return width[0];
    }

    /** The longest start of the text that fits in the width. */
    public String plainHeadByWidth(String text, int maxWidth, Style style) {
        int width = 0;
        int i = 0;
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            width += charWidth(cp);
            if (width > maxWidth) {
                break;
            }
            i += Character.charCount(cp);
        }
        return text.substring(0, i);
    }

    public List<FormattedText> splitLines(FormattedText text, int maxWidth, Style style) {
        List<FormattedText> out = new ArrayList<>();
        for (List<StyledChar> line : wrap(text, maxWidth, style)) {
            out.add(toText(line));
        }
        return out;
    }

    public List<FormattedCharSequence> splitSequences(FormattedText text, int maxWidth, Style style) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (List<StyledChar> line : wrap(text, maxWidth, style)) {
            List<StyledChar> copy = List.copyOf(line);
            out.add(sink -> {
                for (int i = 0; i < copy.size(); i++) {
                    if (!sink.accept(i, copy.get(i).style, copy.get(i).codePoint)) {
                        return false;
                    }
                }
                return true;
            });
        }
        return out;
    }

    private record StyledChar(int codePoint, Style style) {}

    /** Greedy word wrap: lines break at the last space that fits, or mid-word if none; '\n' always breaks. */
    private static List<List<StyledChar>> wrap(FormattedText text, int maxWidth, Style base) {
        List<StyledChar> chars = new ArrayList<>();
        text.visit((style, piece) -> {
            for (int i = 0; i < piece.length(); ) {
                int cp = piece.codePointAt(i);
                chars.add(new StyledChar(cp, style));
                i += Character.charCount(cp);
            }
            return Optional.empty();
        }, base);
        List<List<StyledChar>> lines = new ArrayList<>();
        List<StyledChar> line = new ArrayList<>();
        int width = 0;
        int lastSpace = -1;
        for (StyledChar c : chars) {
            if (c.codePoint == '\n') {
                lines.add(line);
                line = new ArrayList<>();
                width = 0;
                lastSpace = -1;
                continue;
            }
            int w = charWidth(c.codePoint);
            if (width + w > maxWidth && !line.isEmpty()) {
                if (c.codePoint == ' ') {
                    lines.add(line);
                    line = new ArrayList<>();
                    width = 0;
                    lastSpace = -1;
                    continue;
                }
                if (lastSpace >= 0) {
                    List<StyledChar> rest = new ArrayList<>(line.subList(lastSpace + 1, line.size()));
                    lines.add(new ArrayList<>(line.subList(0, lastSpace)));
                    line = rest;
                } else {
                    lines.add(line);
                    line = new ArrayList<>();
                }
                width = 0;
                for (StyledChar r : line) {
                    width += charWidth(r.codePoint);
                }
                lastSpace = -1;
            }
            if (c.codePoint == ' ') {
                lastSpace = line.size();
            }
            line.add(c);
            width += w;
        }
        if (!line.isEmpty() || lines.isEmpty()) {
            lines.add(line);
        }
        return lines;
    }

    private static FormattedText toText(List<StyledChar> line) {
        List<Style> styles = new ArrayList<>();
        List<String> pieces = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        Style current = null;
        for (StyledChar c : line) {
            if (current != null && !current.equals(c.style)) {
                styles.add(current);
                pieces.add(sb.toString());
                sb.setLength(0);
            }
            current = c.style;
            sb.appendCodePoint(c.codePoint);
        }
        if (current != null) {
            styles.add(current);
            pieces.add(sb.toString());
        }
        return new FormattedText() {
            @Override
            public <T> Optional<T> visit(StyledContentConsumer<T> consumer, Style style) {
                for (int i = 0; i < pieces.size(); i++) {
                    Optional<T> result = consumer.accept(styles.get(i), pieces.get(i));
                    if (result.isPresent()) {
                        return result;
                    }
                }
                return Optional.empty();
            }
        };
    }
}
