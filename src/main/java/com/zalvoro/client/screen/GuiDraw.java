package com.zalvoro.client.screen;

import com.zalvoro.ZalvoRo;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

/**
 * Shared drawing primitives for the RPG screens: framed panels, plates and bars drawn from GUI
 * sprites, item slots and overflow-safe text.
 * <p>
 * Bars carry no colour in their sprite: the fill is a plain rect with three-band shading drawn
 * under the frame, so the caller picks the colour.
 */
public final class GuiDraw {

    private GuiDraw() {}

    // Sprites, referenced by these ids.
    public static final ResourceLocation FRAME = ZalvoRo.id("frame");
    public static final ResourceLocation PLATE = ZalvoRo.id("plate");
    public static final ResourceLocation BAR = ZalvoRo.id("bar");
    public static final ResourceLocation SLOT = ZalvoRo.id("slot");
    public static final ResourceLocation BUTTON = ZalvoRo.id("button");
    public static final ResourceLocation BUTTON_HOVER = ZalvoRo.id("button_hover");
    public static final ResourceLocation BUTTON_DISABLED = ZalvoRo.id("button_disabled");
    public static final ResourceLocation MEDALLION = ZalvoRo.id("medallion");

    // Palette shared across the RPG screens.
    public static final int GOLD = 0xFFE8C35A;
    public static final int GOLD_DIM = 0xFFC9962E;
    public static final int GOLD_PALE = 0xFFFFE9A6;
    public static final int GOLD_DARK = 0xFF8A5E18;
    public static final int TEXT = 0xFFF0E6D2;
    public static final int TEXT_DIM = 0xFFB8AE9C;
    public static final int TEXT_FAINT = 0xFF807866;
    public static final int GOOD = 0xFF8CE07A;
    public static final int BAD = 0xFFFF7A6A;
    public static final int MANA_TEXT = 0xFFCFE2FF;

    // Glass: translucent fills drawn inside the frames (passed as a glass arg, see panel/plate below).
    public static final int GLASS = 0xEC0A080E;
    public static final int GLASS_HUD = 0xB40A080E;
    public static final int GLASS_DEEP = 0xFF0A080E;  // opaque bar troughs

    /** Floor before a wrap beats a comical shrink. */
    public static final float MIN_TEXT_SCALE = 0.70f;

    /** A framed panel; the translucent fill stays inside the frame's inner border. */
    public static void panel(GuiGraphics g, int x, int y, int w, int h) {
        panel(g, x, y, w, h, GLASS);
    }

    public static void panel(GuiGraphics g, int x, int y, int w, int h, int glass) {
        // The fill is inset 3px so it stays inside the frame's border and does not show through
        // its corners.
        g.fill(x + 3, y + 3, x + w - 3, y + h - 3, glass);
        g.blitSprite(FRAME, x, y, w, h);
    }

    /** A section plate: base fill up to the border band, then the plate art. */
    public static void plate(GuiGraphics g, int x, int y, int w, int h) {
        plate(g, x, y, w, h, GLASS);
    }

    public static void plate(GuiGraphics g, int x, int y, int w, int h, int glass) {
        // Plates inset the fill by 2px, one less than panels.
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, glass);
        g.blitSprite(PLATE, x, y, w, h);
    }

    /**
     * A bar: sunken trough, three-band fill in the caller's colours, then the frame, then
     * optional label text. {@code light}/{@code dark} are the top/bottom accent rows of the fill.
     */
    public static void bar(GuiGraphics g, Font font, int x, int y, int w, int h, float ratio,
                           int light, int base, int dark, String text, int textColor) {
        g.fill(x + 2, y + 2, x + w - 2, y + h - 2, GLASS_DEEP);
        int inner = w - 4;
        // The ratio is clamped to 0..1 before scaling, so an overfull or negative ratio never
        // draws outside the trough; e.g. inner 96 at 0.5 fills 48px.
        int filled = Math.round(inner * Math.max(0f, Math.min(1f, ratio)));
        if (filled > 0) {
            g.fill(x + 2, y + 2, x + 2 + filled, y + h - 2, base);
            g.fill(x + 2, y + 2, x + 2 + filled, y + 3, light);
            // The dark band is two rows high and the light band one, so bars under 5px tall let
            // the bands overlap the base fill completely.
            g.fill(x + 2, y + h - 4, x + 2 + filled, y + h - 2, dark);
        }
        g.blitSprite(BAR, x, y, w, h);
        if (text != null) {
            g.pose().pushPose();
            // Lifts the label 50 in z so it draws over the bar sprite blitted just before, not
            // under it.
            g.pose().translate(0, 0, 50); // text over the frame art, not under it
            // Centres an 8px-tall line vertically: a 14px bar puts the text at y + 4; the 6px
            // width margin keeps it off the side borders.
            fitCentered(g, font, Component.literal(text), x + w / 2, y + (h - 8) / 2 + 1, w - 6, textColor);
            g.pose().popPose();
        }
    }

    /** Plain 4px-high mini bar with a 1px border top and bottom. */
    public static void thinBar(GuiGraphics g, int x, int y, int w, float ratio, int light, int base) {
        g.fill(x, y, x + w, y + 4, GLASS_DEEP);
        g.fill(x, y, x + w, y + 1, 0xFF3A2A10);
        g.fill(x, y + 3, x + w, y + 4, 0xFF3A2A10);
        // The 1px border on each side leaves w - 2 pixels for the fill.
        int filled = Math.round((w - 2) * Math.max(0f, Math.min(1f, ratio)));
        if (filled > 0) {
            g.fill(x + 1, y + 1, x + 1 + filled, y + 3, base);
            g.fill(x + 1, y + 1, x + 1 + filled, y + 2, light);
        }
    }

    /** A vanilla-style item well (18×18 cell around the 16px slot body). */
    public static void slot(GuiGraphics g, int x, int y) {
        g.blitSprite(SLOT, x, y, 18, 18);
    }

    /** A well of the given size. */
    public static void slot(GuiGraphics g, int x, int y, int size) {
        g.blitSprite(SLOT, x, y, size, size);
    }

    /** The standard 27+9 player-inventory grid at {@code left/top}. */
    public static void playerInventory(GuiGraphics g, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Offsets 7, 83 and 141 match the vanilla container layout, with the hotbar drawn
                // 4px below the three main rows.
                slot(g, left + 7 + col * 18, top + 83 + row * 18);
            }
        }
        for (int col = 0; col < 9; col++) {
            slot(g, left + 7 + col * 18, top + 141);
        }
    }

    /** The 44×44 medallion, raised above the other GUI layers. */
    public static void medallion(GuiGraphics g, int x, int y) {
        g.pose().pushPose();
        g.pose().translate(0, 0, 60);
        g.blitSprite(MEDALLION, x, y, 44, 44);
        g.pose().popPose();
    }

    /** A gold-rule heading: label over a rule whose accent band is measured to the text's own width. */
    public static void heading(GuiGraphics g, Font font, Component text, int x, int y, int width) {
        fit(g, font, text, x, y, width, GOLD);
        g.fill(x, y + 10, x + width, y + 11, GOLD_DARK);
        // The bright accent covers the text plus 6px and never runs past the rule's width.
        g.fill(x, y + 10, x + Math.min(width, font.width(text) + 6), y + 11, GOLD_DIM);
    }

    // --- Textual overflow protection -----------------------------------------------------

    /** Draws a label within {@code maxWidth}, with shadow. */
    public static int fit(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth, int color) {
        return fit(g, font, text, x, y, maxWidth, color, true);
    }

    public static int fit(GuiGraphics g, Font font, String text, int x, int y, int maxWidth, int color) {
        return fit(g, font, Component.literal(text), x, y, maxWidth, color, true);
    }

    /**
     * Draws the label shrunk to fit {@code maxWidth}; if that would go below {@link #MIN_TEXT_SCALE},
     * it is wrapped at the floor scale instead, centred on the line's height. Returns the width used.
     */
    public static int fit(GuiGraphics g, Font font, Component text, int x, int y, int maxWidth, int color, boolean shadow) {
        int w = font.width(text);
        // A maxWidth of zero or less disables fitting and draws the text at full width.
        if (maxWidth > 0 && w > maxWidth) {
            // Shrink factor that makes the text exactly maxWidth wide, e.g. 100px text into 80px
            // gives 0.8.
            float scale = (float) maxWidth / w;
            if (scale >= MIN_TEXT_SCALE) {
                // Shifting down by (1 - scale) * 4 keeps the shrunk text centred on the 8px line
                // it replaces.
                scaled(g, font, text.getVisualOrderText(), x, y + (1f - scale) * 4f, scale, color, shadow);
                return maxWidth;
            }
            // Too long even at the floor: wrap at the floor's width so it stays readable.
            List<FormattedCharSequence> lines = font.split(text, (int) (maxWidth / MIN_TEXT_SCALE));
            // The line height is the 9px font line scaled by MIN_TEXT_SCALE.
            float lineH = 9 * MIN_TEXT_SCALE;
            // Centres the wrapped block on the original line's midpoint, y + 4, so it may extend
            // above y.
            float y0 = y + 4f - lines.size() * lineH / 2f;
            for (int i = 0; i < lines.size(); i++) {
                scaled(g, font, lines.get(i), x, y0 + i * lineH, MIN_TEXT_SCALE, color, shadow);
            }
            return maxWidth;
        }
        g.drawString(font, text, x, y, color, shadow);
        return w;
    }

    private static void scaled(GuiGraphics g, Font font, FormattedCharSequence line, float x, float y, float scale, int color, boolean shadow) {
        g.pose().pushPose();
        g.pose().translate(x, y, 0);
        g.pose().scale(scale, scale, 1f);
        g.drawString(font, line, 0, 0, color, shadow);
        g.pose().popPose();
    }

    /** Width actually occupied after the shrink rules — for layouts that right/centre a fitted label. */
    public static int fitWidth(Font font, Component text, int maxWidth) {
        // Matches what fit returns: the natural width, or maxWidth when shrunk or wrapped.
        return Math.min(font.width(text), maxWidth);
    }

    public static void fitCentered(GuiGraphics g, Font font, Component text, int cx, int y, int maxWidth, int color) {
        fit(g, font, text, cx - fitWidth(font, text, maxWidth) / 2, y, maxWidth, color);
    }

    public static void fitRight(GuiGraphics g, Font font, Component text, int right, int y, int maxWidth, int color) {
        fit(g, font, text, right - fitWidth(font, text, maxWidth), y, maxWidth, color);
    }

    /** Wraps to {@code width}; returns the y below the last line. */
    public static int wrap(GuiGraphics g, Font font, Component text, int x, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            g.drawString(font, line, x, y, color);
            y += 10;
        }
        return y;
    }

    public static int wrapCentered(GuiGraphics g, Font font, Component text, int cx, int y, int width, int color) {
        for (FormattedCharSequence line : font.split(text, width)) {
            g.drawString(font, line, cx - font.width(line) / 2, y, color);
            y += 10;
        }
        return y;
    }
}
