package com.zalvoro.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.client.screen.GuiDraw;
import com.zalvoro.client.screen.MapTab;
import com.zalvoro.network.payload.MapMarksPayload;

import java.util.Locale;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * Heading strip centred at the top of the screen: compass points every 45°, tick marks
 * every 15°, and markers for waypoints, map objectives and quest targets. The marker
 * closest to the centre is named under the strip with its distance.
 */
public final class CompassHud {

    static final int HEIGHT = 15;
    static final int TOP = 2;

    /** Visible half-arc (degrees) — markers past it clamp to the strip's edges. */
    private static final float FOV = 100f;

    private static final int INK = GuiDraw.GOLD_PALE;
    private static final int INK_LIGHT = GuiDraw.GOLD_DIM;
    private static final int RED = 0xffff7a5a;

    private CompassHud() {}

    private static final String[] POINTS = {"n", "ne", "e", "se", "s", "sw", "w", "nw"};

    public static void register(RegisterGuiLayersEvent event) {
        // While the strip is shown, the boss overlay is shifted down below it.
        event.registerAbove(VanillaGuiLayers.BOSS_OVERLAY, ZalvoRo.id("compass"), ModGuiScale.layer(CompassHud::render));
        // The layer is wrapped rather than replaced, so the boss bars still draw, only moved down
        // while the compass shows.
        event.wrapLayer(VanillaGuiLayers.BOSS_OVERLAY, original -> (g, delta) -> {
            boolean shift = shown();
            if (shift) {
                g.pose().pushPose();
                // Rounded to whole pixels.
                g.pose().translate(0f, Math.round(21f * ModGuiScale.layerFactor()), 0f);
            }
            original.render(g, delta);
            // The pop always matches the push made under the same shift flag.
            if (shift) g.pose().popPose();
        });
    }

    static boolean shown() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && !mc.options.hideGui && Config.SHOW_COMPASS.get()
                && !mc.gui.getDebugOverlay().showDebugScreen();
    }

    /** The strip's width on this screen — shared with ClockHud, which sits to its right. */
    static int bandWidth(GuiGraphics g) {
        // Example: a 400-wide GUI gives 100, which is clamped up to 120; a wide screen is capped
        // at 230.
        return Mth.clamp(g.guiWidth() - 300, 120, 230);
    }

    /** The band's right edge — the clock plate is placed just past it. */
    static int bandRight(GuiGraphics g) {
        return g.guiWidth() / 2 + bandWidth(g) / 2;
    }

    /** The player's heading in the strip's degree frame: 0 = north, +east. */
    private static float heading(Player p, float partial) {
        // Adding 180 turns the yaw into a 0 = north frame, matching bearing().
        return Mth.wrapDegrees(p.getViewYRot(partial) + 180f);
    }

    /**
     * The player's bearing to a world point in the same frame, measured from the
     * player's live position.
     */
    private static float bearing(Player p, double x, double z) {
        // Negated z makes north 0 and east +90. Example: a point due east gives atan2(1, 0) = 90°.
        return (float) Math.toDegrees(Math.atan2(x - p.getX(), -(z - p.getZ())));
    }

    private static void render(GuiGraphics g, DeltaTracker delta) {
        if (!shown()) return;
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.player;
        Font font = mc.font;
        float partial = delta.getGameTimeDeltaPartialTick(true);

        int width = bandWidth(g);
        int x0 = g.guiWidth() / 2 - width / 2, x1 = x0 + width;
        int y0 = TOP, y1 = TOP + HEIGHT;
        int cx = (x0 + x1) / 2;
        // The ±FOV range spans the half-width minus 8px, so edge markers stay inside the rails.
        float pxPerDeg = (width / 2f - 8f) / FOV;
        float head = heading(p, partial);

        band(g, x0, y0, x1, y1);

        // ---- The strip ----
        g.enableScissor(x0 + 2, y0, x1 - 2, y1 + 30);
        for (int deg = 0; deg < 360; deg += 15) {
            float rel = Mth.wrapDegrees(deg - head);
            // Only ticks inside the visible arc are drawn; ticks are never clamped to the edges.
            if (Math.abs(rel) > FOV) continue;
            int sx = Math.round(cx + rel * pxPerDeg);
            if (deg % 45 == 0) {
                String key = POINTS[deg / 45];
                String label = Component.translatable("compass.zalvoro." + key).getString();
                // North is red, the other cardinal points bright, the diagonals a darker tint.
                int col = deg == 0 ? RED : deg % 90 == 0 ? INK : INK_LIGHT;
                g.drawString(font, label, sx - font.width(label) / 2, y0 + 4, col, false);
            } else {
                g.fill(sx, y1 - 5, sx + 1, y1 - 2, GuiDraw.GOLD_DARK);
            }
        }

        String dim = mc.level == null ? "" : mc.level.dimension().location().toString();
        RenderSystem.enableBlend(); // the marker icons are drawn with alpha
        String label = null;
        int labelColor = INK;
        // A marker must be within 6° of the centre to be named; the nearest such marker across
        // every kind wins.
        float best = 6f;

        // Waypoints — tinted pips; the one closest to the centre names the label.
        for (var w : Config.SHOW_WAYPOINTS.get() ? ClientMap.waypoints : java.util.List.<MapMarksPayload.Waypoint>of()) {
            if (!w.dim().equals(dim)) continue;
            float rel = Mth.wrapDegrees(bearing(p, w.x() + 0.5, w.z() + 0.5) - head);
            // floorMod keeps any colour index, negative included, inside the palette.
            int ink = MapTab.INKS[Math.floorMod(w.color(), MapTab.INKS.length)];
            marker(g, cx, pxPerDeg, rel, y0, 13, bright(ink));
            if (Math.abs(rel) < best) {
                best = Math.abs(rel);
                label = w.name() + "  " + distance(p, w.x(), w.z());
                // bright() returns no alpha, so it is forced opaque for the text.
                labelColor = 0xff000000 | bright(ink);
            }
        }

        // Map objectives — white pips.
        for (var o : ClientMap.objectives) {
            if (!o.dim().equals(dim)) continue;
            float rel = Mth.wrapDegrees(bearing(p, o.x() + 0.5, o.z() + 0.5) - head);
            marker(g, cx, pxPerDeg, rel, y0, 14, 0xffffff);
            if (Math.abs(rel) < best) {
                best = Math.abs(rel);
                label = Component.translatable("map.zalvoro.objective." + o.kind()).getString()
                        + "  " + distance(p, o.x(), o.z());
                labelColor = RED;
            }
        }

        // Quest targets — red markers, counted for the note under the strip.
        int enemyCount = 0;
        for (var t : ClientData.QUEST_TARGETS) {
            // Quest targets aren't filtered by dimension, unlike waypoints and objectives.
            float rel = Mth.wrapDegrees(bearing(p, t.x(), t.z()) - head);
            enemyMarker(g, cx, pxPerDeg, rel, y0, t.y() - p.getY());
            enemyCount++;
            if (Math.abs(rel) < best) {
                best = Math.abs(rel);
                label = Component.translatable("compass.zalvoro.enemy").getString()
                        + "  " + distance(p, Mth.floor(t.x()), Mth.floor(t.z()));
                labelColor = RED;
            }
        }

        g.disableScissor();
        // Blend is enabled only for the marker section and switched off again afterwards.
        RenderSystem.disableBlend();

        if (enemyCount > 0) {
            String count = Component.translatable("compass.zalvoro.enemies", enemyCount).getString();
            g.drawString(font, count, x1 - 2 - font.width(count), y1 + 5, 0xffff6a5a, true);
        }

        // ---- Centre tick + target label ----
        g.fill(cx, y1, cx + 1, y1 + 3, INK);
        g.fill(cx - 1, y1, cx + 2, y1 + 2, GuiDraw.GOLD);
        g.fill(cx - 2, y1, cx + 3, y1 + 1, GuiDraw.GOLD);
        if (label != null) {
            int lw = font.width(label);
            g.fill(cx - lw / 2 - 4, y1 + 3, cx + lw / 2 + 4, y1 + 15, GuiDraw.GLASS_HUD);
            g.fill(cx - lw / 2 - 4, y1 + 14, cx + lw / 2 + 4, y1 + 15, GuiDraw.GOLD_DARK);
            g.drawString(font, label, cx - lw / 2, y1 + 5, labelColor, false);
        }
    }

    /** The strip's backing panel with its rims, end rails and corner marks. */
    static void band(GuiGraphics g, int x0, int y0, int x1, int y1) {
        int panel = GuiDraw.GLASS_HUD;
        g.fill(x0, y0, x1, y1, panel);
        g.fill(x0, y0, x1, y0 + 1, GuiDraw.GOLD);            // top rim
        g.fill(x0, y0 + 1, x1, y0 + 2, GuiDraw.GOLD_DARK);
        g.fill(x0, y1 - 1, x1, y1, INK_LIGHT);               // bottom rim
        g.fill(x0, y1 - 2, x1, y1 - 1, GuiDraw.GOLD_DARK);
        g.fill(x0 - 1, y0, x0 + 1, y1, INK_LIGHT);           // rails at the ends
        g.fill(x1 - 1, y0, x1 + 1, y1, INK_LIGHT);
        for (int x : new int[] {x0 - 1, x1 - 1}) {           // corner marks
            g.fill(x, y0 - 1, x + 2, y0 + 1, INK);
            g.fill(x, y1 - 1, x + 2, y1 + 1, INK);
        }
    }

    /** Tint lifted halfway to white. */
    static int bright(int ink) {
        int r = ink >> 16 & 255, gr = ink >> 8 & 255, b = ink & 255;
        // Example: ink 0x000000 becomes 0x7f7f7f, and pure white stays white.
        return (r + 255) / 2 << 16 | (gr + 255) / 2 << 8 | (b + 255) / 2;
    }

    /** A tinted icon pip at a strip column; off-FOV bearings dim and clamp to an edge. */
    private static void marker(GuiGraphics g, int cx, float pxPerDeg, float rel, int y0, int icon, int ink) {
        boolean outside = Math.abs(rel) > FOV;
        float clamped = Mth.clamp(rel, -FOV, FOV);
        int sx = Math.round(cx + clamped * pxPerDeg);
        float a = outside ? 0.45f : 1f;
        // The tint multiplies the icon texture and must be reset afterwards, or later draws keep
        // it.
        g.setColor((ink >> 16 & 255) / 255f, (ink >> 8 & 255) / 255f, (ink & 255) / 255f, a);
        g.pose().pushPose();
        g.pose().translate(sx - 4, y0 + 2, 0);
        g.pose().scale(0.6f, 0.6f, 1f);
        // Each icon is one 16px cell of a 336px-wide strip, chosen by index.
        g.blit(MapTab.ICONS, 0, 0, icon * 16f, 0, 16, 16, MapTab.ICON_STRIP, 16);
        g.pose().popPose();
        g.setColor(1f, 1f, 1f, 1f);
    }

    /**
     * A red diamond for a quest target at a strip column, dimmed and clamped when off-FOV,
     * with a dot above or below when the target is more than 4 blocks off level.
     */
    private static void enemyMarker(GuiGraphics g, int cx, float pxPerDeg, float rel, int y0, double dy) {
        boolean outside = Math.abs(rel) > FOV;
        int sx = Math.round(cx + Mth.clamp(rel, -FOV, FOV) * pxPerDeg);
        int alpha = outside ? 0x70 : 0xff;
        int ink = alpha << 24 | 0xffe9a6;
        int red = alpha << 24 | 0xd02818;
        int cy = y0 + 7;
        // An outer cream diamond three pixels in radius, with the red one of radius two drawn over
        // it.
        for (int i = 0; i <= 3; i++) {
            g.fill(sx - 3 + i, cy - i, sx + 4 - i, cy + i + 1, ink);
        }
        for (int i = 0; i <= 2; i++) {
            g.fill(sx - 2 + i, cy - i, sx + 3 - i, cy + i + 1, red);
        }
        // Level differences up to 4 blocks either way draw no dot.
        if (dy > 4) g.fill(sx, cy - 6, sx + 1, cy - 4, ink);
        else if (dy < -4) g.fill(sx, cy + 5, sx + 1, cy + 7, ink);
    }

    private static String distance(Player p, int x, int z) {
        double d = Math.sqrt(Mth.square(x + 0.5 - p.getX()) + Mth.square(z + 0.5 - p.getZ()));
        // From 1000 m the distance is shown in km to one decimal, e.g. 1234 m shows "1.2 km".
        return d >= 1000 ? String.format(Locale.ROOT, "%.1f km", d / 1000) : Math.round(d) + " m";
    }

}
