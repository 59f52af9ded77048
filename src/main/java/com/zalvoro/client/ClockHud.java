/*
 * Draws a small plate at the top of the HUD with the in-game time, the day number and the name of
 * the biome at the player's block. It is registered as a GUI layer above the boss overlay and
 * wrapped by ModGuiScale. When the compass strip is shown, it reads CompassHud's band edge and
 * sits just to its right; otherwise it sits at a fixed offset right of the screen centre.
 */
package com.zalvoro.client;

import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.screen.GuiDraw;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Top HUD plate with the world clock, the day count and the current biome.
 */
public final class ClockHud {

    private static final int HEIGHT = 24;
    private static final int MAX_W = 118;

    private ClockHud() {}

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, ZalvoRo.id("clock"), ModGuiScale.layer(ClockHud::render));
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || mc.options.hideGui || !Config.SHOW_CLOCK.get()
                || mc.gui.getDebugOverlay().showDebugScreen()) return;
        Font font = mc.font;

        // Minecraft: day starts at 06:00 = tick 0.
        long dayTime = mc.level.getDayTime();
        long t = Math.floorMod(dayTime, 24000L);
        // floorMod keeps t in 0..23999 even for negative day time. For example, dayTime 30500
        // gives t = 6500, hours = (6 + 6) % 24 = 12 and minutes = 500 * 60 / 1000 = 30, shown as
        // 12:30 on day 2 (30500 / 24000 + 1).
        int hours = (int) ((t / 1000 + 6) % 24);
        int minutes = (int) (t % 1000 * 60 / 1000);
        String line1 = String.format(Locale.ROOT, "%02d:%02d", hours, minutes)
                + "   " + Component.translatable("hud.zalvoro.day", dayTime / 24000 + 1).getString();
        // The biome name is translated from biome.<namespace>.<path>; a biome without a registry
        // key leaves the second line empty.
        String place = mc.level.getBiome(mc.player.blockPosition()).unwrapKey()
                .map(k -> Component.translatable("biome." + k.location().getNamespace() + "."
                        + k.location().getPath()).getString())
                .orElse("");

        // Right of the compass band when it's showing (they share the top edge).
        int x = CompassHud.shown() ? CompassHud.bandRight(g) + 6 : g.guiWidth() / 2 + 64;
        // The width is the wider of the two lines plus 12 px of padding, capped at MAX_W and at
        // the space left before the right edge minus a 4 px margin.
        int w = Math.min(Math.min(MAX_W, g.guiWidth() - x - 4),
                Math.max(font.width(line1), font.width(place)) + 12);
        if (w < 40) return; // no room to draw legibly — leave it out

        GuiDraw.plate(g, x, 1, w, HEIGHT, GuiDraw.GLASS_HUD);
        GuiDraw.fit(g, font, Component.literal(line1), x + 6, 5, w - 12, GuiDraw.GOLD_PALE, false);
        GuiDraw.fit(g, font, Component.literal(place), x + 6, 14, w - 12, GuiDraw.TEXT_DIM, false);
    }
}
