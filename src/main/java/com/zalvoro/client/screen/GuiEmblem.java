package com.zalvoro.client.screen;

import com.zalvoro.client.GuildEmblems;

import java.util.UUID;

import net.minecraft.client.gui.GuiGraphics;

/** Client rendering of a guild's 16×16 emblem. */
public final class GuiEmblem {

    private GuiEmblem() {}

    /** An ARGB colour forced fully opaque. */
    public static int opaque(int argb) {
        // Setting the alpha byte forces full opacity whatever alpha the caller passed.
        return argb | 0xFF000000;
    }

    /** Draws a guild's 16×16 emblem at (x, y) as a {@code size}×{@code size} square, inside a
     *  1px dark-gold border. */
    public static void draw(GuiGraphics g, UUID key, byte[] pixels, int background,
                            int x, int y, int size) {
        g.fill(x - 1, y - 1, x + size + 1, y + size + 1, GuiDraw.GOLD_DARK);
        // The 16×16 texture is stretched to size×size, scaling the whole source region.
        g.blit(GuildEmblems.texture(key, pixels, background),
                x, y, size, size, 0f, 0f, 16, 16, 16, 16);
    }
}
