// Stand-in for Minecraft's Font (the game can't be had here): only what this mod calls, kept plain; widths and line splitting, no glyphs.
package net.minecraft.client.gui;

import java.util.List;
import net.minecraft.client.StringSplitter;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public final int lineHeight = 9;
    private final StringSplitter splitter = new StringSplitter();

    public StringSplitter getSplitter() {
        return splitter;
    }

    public int width(String text) {
        return splitter.stringWidth(text);
    }

    public int width(FormattedText text) {
        return splitter.stringWidth(text);
    }

    public int width(FormattedCharSequence text) {
        return splitter.stringWidth(text);
    }

    public String plainSubstrByWidth(String text, int maxWidth) {
        return splitter.plainHeadByWidth(text, maxWidth, Style.EMPTY);
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        return splitter.splitSequences(text, maxWidth, Style.EMPTY);
    }
}
