package com.zalvoro.client;

import com.mojang.math.Axis;
import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.client.screen.GuiDraw;
import com.zalvoro.client.screen.MapTab;
import com.zalvoro.network.payload.GuildMatesPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.QuestTargetsPayload;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/**
 * The minimap — a corner panel drawn from the client map's region textures,
 * with places, objectives, waypoints, quest targets, guild mates and the
 * player's own arrow on top.
 */
public final class MinimapHud {

    private static final int SIZE = 80;   // the drawn map, in pixels
    private static final int PAD = 7;     // inside the panel border
    /**
     * 80px / 0.375 gives a map about 213 blocks across, so the player sees roughly 107 blocks each
     * way.
     */
    private static final double PPB = 0.375; // pixels per block

    private MinimapHud() {}

    public static void register(RegisterGuiLayersEvent event) {
        event.registerAbove(VanillaGuiLayers.HOTBAR, ZalvoRo.id("minimap"),
                ModGuiScale.layer(MinimapHud::render));
    }

    /** When map marks were last asked for along with the tiles; at most once a minute. */
    private static long lastMarks;

    private static void render(GuiGraphics g, DeltaTracker delta) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.level == null || !HudOverlay.visible(mc)
                || !Config.SHOW_MINIMAP.get() || mc.gui.getDebugOverlay().showDebugScreen()) return;
        Player p = mc.player;
        Font font = mc.font;
        int w = SIZE + PAD * 2, x = g.guiWidth() - w - 3, bottom = g.guiHeight() - 3;
        // Reserve the hotbar's band off the bottom edge — the minimap must
        // never paint over the action bar.
        int quickRight = HudOverlay.quickSlotsRight(mc, g);
        int gameH = ModGuiScale.gameHeight(g);
        // When the quick-slot rows reach under the minimap's column, the map sits above them: 22px
        // per row plus 6px of gap.
        if (quickRight >= 0 && ModGuiScale.fromGame(quickRight) > x - 4) {
            bottom = ModGuiScale.fromGame(gameH - 22 * HudOverlay.quickRows(mc, g) - 6);
        } else {
            // Otherwise only the vanilla hotbar (27px tall) is avoided, and only when it reaches
            // the column.
            if (ModGuiScale.fromGame(HudOverlay.hotbarRight(mc, g)) > x - 4) bottom = ModGuiScale.fromGame(gameH - 27);
        }
        int y = bottom - 11 - w;             // above the coordinate line
        if (y < 32) return;                  // window too small: no map
        GuiDraw.panel(g, x, y, w, w, GuiDraw.GLASS_HUD);
        int mx = x + PAD, my = y + PAD;
        g.fill(mx, my, mx + SIZE, my + SIZE, GuiDraw.GLASS_DEEP); // the unsurveyed dark
        // clip to the map's own square
        g.enableScissor(mx, my, mx + SIZE, my + SIZE);

        String dim = mc.level.dimension().location().toString();
        double px = p.getX(), pz = p.getZ();
        double cx = mx + SIZE / 2.0, cy = my + SIZE / 2.0;
        double half = SIZE / 2.0 / PPB;      // blocks across the map's radius
        // Region indices are 512-block squares covering the map's span; floor keeps negative
        // coordinates in the right region, e.g. -1 becomes region -1.
        int rx0 = net.minecraft.util.Mth.floor((px - half) / 512), rx1 = net.minecraft.util.Mth.floor((px + half) / 512);
        int rz0 = net.minecraft.util.Mth.floor((pz - half) / 512), rz1 = net.minecraft.util.Mth.floor((pz + half) / 512);
        java.util.List<long[]> wanted = new java.util.ArrayList<>();
        com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        // One region is drawn at 192px square (512 x 0.375).
        int texSize = (int) Math.round(512 * PPB); // 512 blocks at PPB
        for (int rz = rz0; rz <= rz1; rz++) {
            for (int rx = rx0; rx <= rx1; rx++) {
                wanted.add(new long[]{rx, rz});
                ResourceLocation tex = ClientMap.texture(dim, rx, rz, PPB);
                if (tex == null) continue; // not surveyed yet
                g.pose().pushPose();
                // Moves the region's top-left corner to its offset from the player, so the
                // player's block sits at the map centre.
                g.pose().translate(cx + (rx * 512.0 - px) * PPB, cy + (rz * 512.0 - pz) * PPB, 0);
                g.blit(tex, 0, 0, texSize, texSize, 0f, 0f, texSize, texSize, texSize, texSize);
                g.pose().popPose();
            }
        }
        long now = System.currentTimeMillis();
        // Marks are requested at most once every 60s, but tiles every frame; the wanted list
        // covers every region in view, surveyed or not.
        boolean marks = now - lastMarks > 60_000l;
        if (marks) lastMarks = now;
        ClientMap.request(dim, wanted, net.minecraft.util.Mth.floor(px / 512), net.minecraft.util.Mth.floor(pz / 512),
                marks);

        // markers ride the same surface scale the textures do
        for (MapMarksPayload.Place pl : ClientMap.places) {
            if (!pl.dim().equals(dim)) continue;
            // The +0.5 centres the mark on its block.
            double sx = cx + (pl.x() + 0.5 - px) * PPB, sy = cy + (pl.z() + 0.5 - pz) * PPB;
            if (!inside(sx, sy, mx, my)) continue; // beyond the rim: not drawn
            g.pose().pushPose();
            g.pose().translate(sx - 4, sy - 4, 0);
            g.pose().scale(0.5f, 0.5f, 1f);
            // A 16px cell from a 336px icon strip, shown at half size (8px), offset -4 to centre
            // it.
            g.blit(MapTab.ICONS, 0, 0, MapTab.iconIndex(pl.category()) * 16f, 0, 16, 16, MapTab.ICON_STRIP, 16);
            g.pose().popPose();
        }
        for (MapMarksPayload.Objective o : ClientMap.objectives) {
            if (!o.dim().equals(dim)) continue;
            dot(g, cx + (o.x() + 0.5 - px) * PPB, cy + (o.z() + 0.5 - pz) * PPB, mx, my, 0xFFFF4A3A);
        }
        // With waypoints hidden an empty list is used, so the loop body never runs.
        for (MapMarksPayload.Waypoint wp : Config.SHOW_WAYPOINTS.get() ? ClientMap.waypoints
                : java.util.List.<MapMarksPayload.Waypoint>of()) {
            if (!wp.dim().equals(dim)) continue;
            dot(g, cx + (wp.x() + 0.5 - px) * PPB, cy + (wp.z() + 0.5 - pz) * PPB, mx, my,
                    0xFF000000 | CompassHud.bright(MapTab.INKS[Math.floorMod(wp.color(), MapTab.INKS.length)]));
        }
        // quest targets
        for (QuestTargetsPayload.Target t : ClientData.QUEST_TARGETS) {
            // Quest targets carry no dimension, so they are drawn in every dimension.
            enemy(g, cx + (t.x() - px) * PPB, cy + (t.z() - pz) * PPB, mx, my);
        }
        // guild mates — face heads inside the square
        float partial = delta.getGameTimeDeltaPartialTick(true);
        for (GuildMatesPayload.Mate m : ClientMap.mates) {
            if (!m.dim().equals(dim)) continue;
            double[] at = ClientMap.matePos(m, partial);
            // Mates are clamped to stay fully inside, 4px from each edge, so the 8px backing is
            // never cut off.
            int ix = (int) net.minecraft.util.Mth.clamp(cx + (at[0] - px) * PPB, mx + 4, mx + SIZE - 4);
            int iy = (int) net.minecraft.util.Mth.clamp(cy + (at[1] - pz) * PPB, my + 4, my + SIZE - 4);
            g.fill(ix - 4, iy - 4, ix + 4, iy + 4, 0xFF5AC8FF); // blue backing for the face
            net.minecraft.client.gui.components.PlayerFaceRenderer.draw(g, ClientMap.skinOf(m.id()), ix - 3, iy - 3, 6);
        }
        // you — the arrow icon of the map icon strip, turned with the view
        g.pose().pushPose();
        g.pose().translate(cx, cy, 0);
        // The +180 turns the view yaw into screen rotation so that facing south points the arrow
        // down.
        g.pose().mulPose(Axis.ZP.rotationDegrees(p.getViewYRot(delta.getGameTimeDeltaPartialTick(true)) + 180));
        g.pose().scale(0.75f, 0.75f, 1f);
        // The arrow is the player icon's 16px cell in the icon strip.
        g.blit(MapTab.ICONS, -8, -6, MapTab.ICON_PLAYER * 16f, 0f, 16, 16, MapTab.ICON_STRIP, 16);
        g.pose().popPose();
        g.disableScissor();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        // the cardinal letterboxes must paint OVER the corner dots
        g.pose().pushPose();
        // A z of 80 puts the letters over markers clamped at the rim.
        g.pose().translate(0, 0, 80);

        // cardinal directions, letterbox-tagged like the compass
        cardinal(g, font, "n", x + w / 2, y - 1, 0xFFFF7A5A);
        cardinal(g, font, "s", x + w / 2, y + w - 8, GuiDraw.GOLD_PALE);
        cardinal(g, font, "w", x + 1, y + w / 2 - 4, GuiDraw.GOLD_PALE);
        cardinal(g, font, "e", x + w - 1, y + w / 2 - 4, GuiDraw.GOLD_PALE);
        g.pose().popPose();
        String pos = "X " + Mth.floor(px) + "  Y " + Mth.floor(p.getY()) + "  Z " + Mth.floor(pz);
        // Centred under the panel but pulled left so long coordinates do not run past the screen
        // edge.
        int lx = Math.min(x + w / 2 - font.width(pos) / 2, g.guiWidth() - font.width(pos) - 2);
        g.drawString(font, pos, lx, y + w + 1, GuiDraw.TEXT_DIM, true);
    }

    /** A quest-target wedge, clamped inside the square and ghosted when the
     *  target lies beyond the rim. */
    private static void enemy(GuiGraphics g, double sx, double sy, int mx, int my) {
        // Clamped 3px in so the 7px-wide wedge stays within the square.
        int ix = (int) net.minecraft.util.Mth.clamp(sx, mx + 3, mx + SIZE - 4);
        int iy = (int) net.minecraft.util.Mth.clamp(sy, my + 3, my + SIZE - 4);
        // full ink within the rim; ghosted at the rim where it is only a bearing
        int alpha = inside(sx, sy, mx, my) ? 0xFF : 0x90;
        int ink = alpha << 24 | 0xFFE9A6, red = alpha << 24 | 0xD02818;
        for (int i = 0; i <= 3; i++)
            g.fill(ix - 3 + i, iy - i, ix + 4 - i, iy + i + 1, ink);
        for (int i = 0; i <= 2; i++)
            g.fill(ix - 2 + i, iy - i, ix + 3 - i, iy + i + 1, red);
    }

    /** Inside the drawn square, with a 2px margin? */
    private static boolean inside(double sx, double sy, int mx, int my) {
        // The 2px slack lets marks right at the edge still count as on the map rather than as a
        // faded bearing.
        return sx >= mx - 2 && sx <= mx + SIZE + 2 && sy >= my - 2 && sy <= my + SIZE + 2;
    }

    private static void dot(GuiGraphics g, double sx, double sy, int mx, int my, int color) {
        // clamp at the rim so an off-map marker stays findable
        int ix = (int) net.minecraft.util.Mth.clamp(sx, mx + 2, mx + SIZE - 3);
        int iy = (int) net.minecraft.util.Mth.clamp(sy, my + 2, my + SIZE - 3);
        // a beyond-rim marker is a bearing — drawn ghosted
        boolean far = !inside(sx, sy, mx, my);
        g.fill(ix - 2, iy - 2, ix + 3, iy + 3, far ? 0x80000000 : GuiDraw.GOLD_DARK);
        g.fill(ix - 1, iy - 1, ix + 2, iy + 2, far ? (0x90000000 | (color & 0xFFFFFF)) : color);
    }

    private static void cardinal(GuiGraphics g, Font font, String key, int cx, int y, int color) {
        String s = Component.translatable("compass.zalvoro." + key).getString();
        int tw = font.width(s);
        // A dark box 2px wider than the text each side hides the panel border behind the letter.
        g.fill(cx - tw / 2 - 2, y, cx - tw / 2 + tw + 2, y + 9, GuiDraw.GLASS_DEEP);
        g.drawString(font, s, cx - tw / 2, y, color, false);
    }
}
