/*
 * Draws an interactive world map inside the character screen and lets the player pan, zoom and
 * add, edit or delete waypoints on it. The map center, zoom and editor fields are static, so they
 * persist when the widgets are rebuilt and when the screen is reopened. The map bounds, drag state
 * and widgets belong to each instance. init lays out the buttons, plus the editor widgets while
 * editing. renderMap draws terrain tiles from ClientMap, then places, objectives, waypoints, guild
 * mates and the player arrow, and records the hovered tooltip, which renderOverlay shows after the
 * widgets. Waypoint changes go to the server as WaypointActionPayload messages.
 */
package com.zalvoro.client.screen;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;
import com.zalvoro.Config;
import com.zalvoro.ZalvoRo;
import com.zalvoro.client.map.ClientMap;
import com.zalvoro.network.payload.GuildMatesPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.WaypointActionPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;
import org.lwjgl.glfw.GLFW;

/**
 * The Map tab: the world rendered from the learned terrain tiles, with
 * waypoints, discovered places, objectives and guild mates drawn on top,
 * over a parchment backdrop with a compass rose.
 */
public class MapTab {
    /**
     * A horizontal strip of 16-pixel icons; at ICON_STRIP = 336 pixels wide it holds 21 slots,
     * indices 0 to 20, which covers every index iconIndex and the ICON_ constants produce.
     */
    public static final ResourceLocation ICONS = ZalvoRo.id("textures/gui/map_icons.png");
    private static final ResourceLocation ROSE = ZalvoRo.id("textures/gui/map_compass.png");
    private static final ResourceLocation PARCHMENT = ZalvoRo.id("textures/gui/map_parchment.png");

    /** Screen pixels per block at each zoom level. */
    private static final double[] ZOOMS = {0.125, 0.25, 0.5, 1.0, 2.0, 4.0};

    /** The place categories in icon-strip order. */
    public static final String[] PLACE_ORDER = {"village", "castle", "lizard_village", "outpost", "temple",
            "witch_hut", "igloo", "ruined_portal", "shipwreck", "ruins", "mansion", "monument", "other"};
    /** Icons after the place icons in the strip: waypoint pin, objective marker, player arrow. */
    public static final int ICON_WAYPOINT = 13;
    public static final int ICON_OBJECTIVE = 14;
    public static final int ICON_PLAYER = 15;
    /** Icons for the special place categories. */
    public static final int ICON_DWARF_HOLD = 16;
    public static final int ICON_DRAGON_LAIR = 17;
    public static final int ICON_ELF_CITY = 18;
    public static final int ICON_LYCAN_VILLAGE = 19;
    public static final int ICON_QUAGOA_VILLAGE = 20;
    /**
     * An opaque ARGB color used for the ring behind each mate's face and for their name; the mate
     * tooltip uses the same RGB without alpha.
     */
    public static final int MATE_RING = 0xFF5AC8FF;
    /** Width in pixels of the icon strip texture. */
    public static final int ICON_STRIP = 336;

    /** Icon index for a place category string. */
    public static int iconIndex(String category) {
        // Special sites have their own icons, the rest follow PLACE_ORDER (unknown ones get the first).
        if ("dwarf_hold".equals(category)) return ICON_DWARF_HOLD;
        if ("dragon_lair".equals(category)) return ICON_DRAGON_LAIR;
        if ("elf_city".equals(category)) return ICON_ELF_CITY;
        if ("lycan_village".equals(category)) return ICON_LYCAN_VILLAGE;
        if ("quagoa_village".equals(category) || "ferrat_city".equals(category)) return ICON_QUAGOA_VILLAGE;
        // indexOf returns -1 for a category not in PLACE_ORDER, and max turns that into 0; for
        // example "castle" gives 1 and "mansion" gives 10.
        return Math.max(0, Arrays.asList(PLACE_ORDER).indexOf(category));
    }

    /** Waypoint ink colors, picked by index in the editor. */
    public static final int[] INKS = {0x9A2A1A, 0x2A4A8A, 0x2F6A2A, 0x2A2018, 0x6A2A7A,
            0xA8781A, 0x6B4423, 0x707070};

    /**
     * The map center in world block coordinates (X and Z). It is shared by all instances, so
     * panning outlives rebuilds; centered records whether it has ever been set.
     */
    private static double centerX, centerZ;
    private static boolean centered = false;
    /**
     * An index into ZOOMS, kept between 0 and ZOOMS.length - 1 by every place that changes it.
     */
    private static int zoom = 3; // 1:1
    /**
     * True only for the first renderMap after opened(); it is passed to ClientMap.request and then
     * cleared.
     */
    private static boolean firstFrame = true;
    /**
     * The dimension the center belongs to; opened() recenters on the player when the current
     * dimension differs.
     */
    private static String lastDim = "";

    /**
     * Records the current dimension along with the center, so the next opened() keeps this point
     * unless the dimension has changed.
     */
    public static void focus(double x, double z) {
        centerX = x; centerZ = z; centered = true; lastDim = dim();
    }

    /**
     * Read by init, the renderers and every input handler. While it is set, map clicks and scrolls
     * are ignored, and Enter and Escape act on the editor.
     */
    private static boolean editing = false;

    /** Gives the editor's name box the focus again while the editor is open. */
    public void refocus() {
        // Does nothing when the editor is closed or its box has not been built yet.
        if (editing && nameBox != null) screen.setFocused(nameBox);
    }
    /**
     * editId is -1 for a new waypoint, otherwise the id of the player's own waypoint. The
     * coordinates appear in the editor title and are sent on save. editColor indexes INKS.
     */
    private static int editId = -1, editX, editY, editZ, editColor = 0;
    private static String editName = "";

    private final CharacterScreen screen;
    private final Font font;
    /**
     * The map area in screen pixels, set in init. inMap treats x1 and y1 as exclusive.
     */
    private int x0, y0, x1, y1;
    private boolean dragging = false;
    private double dragX, dragY;
    private EditBox nameBox;
    /**
     * Collected during renderMap and shown by renderOverlay; it is null when nothing is hovered.
     */
    private List<Component> tooltip;

    public MapTab(CharacterScreen screen, Font font) {
        this.screen = screen;
        this.font = font;
    }

    private static Minecraft mc() {
        return Minecraft.getInstance();
    }

    private static String dim() {
        return mc().level == null ? "minecraft:overworld" : mc().level.dimension().location().toString();
    }

    private double z() {
        return ZOOMS[zoom];
    }

    /**
     * With no player, the center and the centered flag are left as they were.
     */
    public static void centerOnPlayer() {
        Player p = mc().player;
        if (p != null) {
            centerX = p.getX();
            centerZ = p.getZ();
            centered = true;
        }
    }

    /** Called when the screen opens: recenter on the player the first time,
     * or whenever the dimension has changed since the map was last looked at. */
    public static void opened() {
        firstFrame = true;
        // The dimension is compared before lastDim is updated, so a change since the last view
        // triggers one recenter.
        if (!centered || !dim().equals(lastDim)) {
            centerOnPlayer();
        }
        lastDim = dim();
    }

    /** Forgets the map position and closes the editor. */
    public static void reset() {
        centered = false;
        editing = false;
        lastDim = "";
    }

    /**
     * For example, a width of 400 and a height of 300 give a map area from x 8 to 392 and y 26 to
     * 268, with the button row at y 274.
     */
    public void init(int width, int height) {
        x0 = 8;
        y0 = 26;
        x1 = width - 8;
        y1 = height - 32;
        if (!centered) centerOnPlayer();

        int by = height - 26;
        screen.addTabWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.map.center"), b -> centerOnPlayer())
                .bounds(8, by, 80, 20).build());
        screen.addTabWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.map.waypoint_here"), b -> {
            Player p = mc().player;
            if (p != null) openEditor(-1, p.getBlockX(), p.getBlockY(), p.getBlockZ(), "", 0);
        }).bounds(92, by, 110, 20).build());

        Button minus = screen.addTabWidget(OrnateButton.builder(Component.literal("-"), b -> {
            // The rebuild lets init recompute which of the two zoom buttons is active, with zoom
            // already clamped to the valid range.
            zoom = Math.max(0, zoom - 1); screen.rebuild();
        }).bounds(206, by, 20, 20).build());
        minus.active = zoom > 0;
        Button plus = screen.addTabWidget(OrnateButton.builder(Component.literal("+"), b -> {
            zoom = Math.min(ZOOMS.length - 1, zoom + 1); screen.rebuild();
        }).bounds(228, by, 20, 20).build());
        plus.active = zoom < ZOOMS.length - 1;

        // Toggles whether waypoints are drawn; saved in the config.
        boolean shown = waypointsShown();
        // The width is clamped between 56 and 104: a screen width of 440 gives 440 - 364 = 76, and
        // a width of 500 gives 104.
        screen.addTabWidget(OrnateButton.builder(Component.translatable(shown
                ? "screen.zalvoro.map.waypoints_shown" : "screen.zalvoro.map.waypoints_hidden"), b -> {
            // Reads the config again instead of using the captured value, so each click flips
            // whatever is currently saved.
            Config.SHOW_WAYPOINTS.set(!waypointsShown());
            Config.SHOW_WAYPOINTS.save();
            screen.rebuild();
        }).bounds(252, by, Math.max(56, Math.min(104, width - 112 - 252)), 20)
                .tooltip(Tooltip.create(Component.translatable("screen.zalvoro.map.waypoints_tip"))).build());

        // Because the editor state is static, the editor widgets are recreated here from it each
        // time init runs with editing set.
        if (editing) initEditor();
    }

    // ---- The editor panel ---------------------------------------------------

    public static boolean waypointsShown() { return Config.SHOW_WAYPOINTS.get(); }

    private void initEditor() {
        int w = 200, h = 82;
        // The panel is 200 by 82 pixels and centered on the map area; renderOverlay and
        // renderEditorPanel repeat the same geometry.
        int ex = (x0 + x1) / 2 - w / 2, ey = (y0 + y1) / 2 - h / 2;
        nameBox = new EditBox(font, ex + 8, ey + 18, w - 16, 16, Component.translatable("screen.zalvoro.map.name"));
        nameBox.setMaxLength(32);
        nameBox.setValue(editName);
        // Typing writes straight into the static editName, so the text survives the rebuild that a
        // color click causes.
        nameBox.setResponder(s -> editName = s);
        screen.addTabWidget(nameBox);
        screen.setFocused(nameBox);

        for (int i = 0; i < INKS.length; i++) {
            final int c = i;
            // The selected ink shows a filled square. Each button sits 23 pixels after the
            // previous one, so the eighth ends at 8 + 7 * 23 + 21 = 190, inside the 200-pixel
            // panel.
            Button b = OrnateButton.builder(Component.literal(i == editColor ? "■" : "□")
                    .withColor(INKS[i]), btn -> {
                editColor = c; screen.rebuild();
            }).bounds(ex + 8 + i * 23, ey + 38, 21, 16).build();
            screen.addTabWidget(b);
        }

        screen.addTabWidget(OrnateButton.builder(Component.translatable("gui.done"), b -> saveEditor())
                .bounds(ex + 8, ey + 58, 58, 18).build());
        screen.addTabWidget(OrnateButton.builder(Component.translatable("gui.cancel"), b -> {
            editing = false; screen.rebuild();
        }).bounds(ex + 70, ey + 58, 58, 18).build());
        if (editId >= 0) {
            // Only shown when an existing waypoint is being edited, since editId is -1 for a new
            // one.
            Button del = screen.addTabWidget(OrnateButton.builder(Component.translatable("screen.zalvoro.map.delete")
                            .withStyle(ChatFormatting.RED), b -> {
                        // Action 1 is what this delete button sends; saveEditor uses 0 for a new
                        // waypoint and 2 for an update. Only the id and the dimension carry values
                        // here.
                        PacketDistributor.sendToServer(new WaypointActionPayload(1, editId, "", dim(), 0, 0, 0, 0));
                        editing = false; screen.rebuild();
                    })
                    .bounds(ex + 132, ey + 58, 60, 18).build());
            del.setTooltip(Tooltip.create(Component.translatable("screen.zalvoro.map.delete_tip")));
        }
    }

    /**
     * Only sets the static state and rebuilds; the widgets themselves are built by initEditor
     * during init.
     */
    private void openEditor(int id, int x, int y, int z, String name, int color) {
        editing = true;
        editId = id;
        editX = x; editY = y; editZ = z;
        editName = name;
        editColor = color;
        screen.rebuild();
    }

    private void saveEditor() {
        // A blank or whitespace-only name is replaced by the translated default name; any other
        // name is stripped of surrounding whitespace.
        String name = editName.isBlank() ? Component.translatable("screen.zalvoro.map.default_name").getString() : editName.strip();
        if (editId >= 0) {
            PacketDistributor.sendToServer(new WaypointActionPayload(2, editId, name, dim(), editX, editY, editZ, editColor));
        } else {
            PacketDistributor.sendToServer(new WaypointActionPayload(0, -1, name, dim(), editX, editY, editZ, editColor));
        }
        editing = false;
        screen.rebuild();
    }

    // ---- Rendering ----------------------------------------------------------

    private int cx() { return (x0 + x1) / 2; }

    private int cy() { return (y0 + y1) / 2; }

    /**
     * Maps world to screen: with a center X of 100, cx 200 and zoom 2.0, world X 110 lands at 200
     * + 10 * 2 = 220. wx and wz below are the exact inverse.
     */
    private double sx(double worldX) { return cx() + (worldX - centerX) * z(); }

    private double sy(double worldZ) { return cy() + (worldZ - centerZ) * z(); }

    private double wx(double screenX) { return centerX + (screenX - cx()) / z(); }

    private double wz(double screenY) { return centerZ + (screenY - cy()) / z(); }

    private boolean inMap(double mx, double my) { return mx >= x0 && mx < x1 && my >= y0 && my < y1; }

    public void renderMap(GuiGraphics g, int mouseX, int mouseY) {
        String dim = dim();

        // Everything drawn up to disableScissor is clipped to the map area.
        g.enableScissor(x0, y0, x1, y1);
        // Parchment tiled under everything.
        for (int ty = y0; ty < y1; ty += 64) for (int tx = x0; tx < x1; tx += 64) {
            g.blit(PARCHMENT, tx, ty, 0, 0, 64, 64, 64, 64);
        }
        g.fill(x0, y0, x1, y1, 0x18402810); // a faint wash over the paper

        // The land: every visible 512-block region's texture, read at no more than
        // one pixel per block and scaled up to the screen zoom.
        double zm = z();
        // Region textures are requested at no more than one pixel per block, so zooming in past
        // 1.0 scales the texture up instead of asking for a finer one.
        double ppb = Math.min(1.0, zm);
        // These are the region indices spanning the visible area; a left edge at world X -700
        // gives floor(-1.37) = -2.
        int rx0 = Mth.floor(wx(x0) / 512), rx1 = Mth.floor(wx(x1) / 512);
        int rz0 = Mth.floor(wz(y0) / 512), rz1 = Mth.floor(wz(y1) / 512);
        List<long[]> wanted = new ArrayList<>();
        RenderSystem.enableBlend();
        // Sizes in whole pixels so neighbouring regions meet flush.
        int texSize = (int) Math.round(512 * ppb);
        int drawSize = (int) Math.round(512 * zm);
        for (int rz = rz0; rz <= rz1; rz++) for (int rx = rx0; rx <= rx1; rx++) {
            wanted.add(new long[]{rx, rz});
            // The region is added to wanted before the null check, so a region with no texture yet
            // is still requested.
            ResourceLocation tex = ClientMap.texture(dim, rx, rz, ppb);
            if (tex == null) continue;
            g.pose().pushPose();
            g.pose().translate(sx(rx * 512.0), sy(rz * 512.0), 0);
            g.blit(tex, 0, 0, drawSize, drawSize, 0, 0, texSize, texSize, texSize, texSize);
            g.pose().popPose();
        }
        // Ask for the visible regions, passing the region the player stands in.
        Player me = mc().player;
        // Without a player, region (0, 0) is passed as the player's region.
        ClientMap.request(dim, wanted, me == null ? 0 : Mth.floor(me.getX() / 512),
                me == null ? 0 : Mth.floor(me.getZ() / 512), firstFrame);
        firstFrame = false;

        // Discovered places: their icon, with name and coordinates on hover.
        tooltip = null;
        for (MapMarksPayload.Place p : ClientMap.places) {
            if (!p.dim().equals(dim)) continue;
            int px = (int) sx(p.x() + 0.5);
            int py = (int) sy(p.z() + 0.5);
            // The 8-pixel margin is half an icon, so icons partly inside the edge still draw.
            if (px < x0 - 8 || px > x1 + 8 || py < y0 - 8 || py > y1 + 8) continue;
            int idx = iconIndex(p.category());
            // The texture u coordinate is the icon index times 16, read from the 336-wide strip.
            g.blit(ICONS, px - 8, py - 8, idx * 16f, 0, 16, 16, ICON_STRIP, 16);
            if (Math.abs(mouseX - px) <= 7 && Math.abs(mouseY - py) <= 7) {
                tooltip = List.of(
                        Component.translatable("map.zalvoro.place." + p.category()).withStyle(ChatFormatting.GOLD),
                        Component.literal("X " + p.x() + "  Z " + p.z()).withStyle(ChatFormatting.GRAY));
            }
        }
        // Objectives: the objective icon, with a red tooltip.
        for (MapMarksPayload.Objective o : ClientMap.objectives) {
            if (!o.dim().equals(dim)) continue;
            int px = (int) sx(o.x() + 0.5);
            int py = (int) sy(o.z() + 0.5);
            g.blit(ICONS, px - 8, py - 8, ICON_OBJECTIVE * 16f, 0, 16, 16, ICON_STRIP, 16);
            if (Math.abs(mouseX - px) <= 7 && Math.abs(mouseY - py) <= 7) {
                tooltip = List.of(Component.translatable("map.zalvoro.objective." + o.kind()).withStyle(ChatFormatting.RED));
            }
        }
        // Waypoints: the pin tinted in its ink, name in that ink when zoomed in or hovered.
        for (MapMarksPayload.Waypoint w : waypointsShown() ? ClientMap.waypoints : List.<MapMarksPayload.Waypoint>of()) {
            if (!w.dim().equals(dim)) continue;
            int px = (int) sx(w.x() + 0.5);
            int py = (int) sy(w.z() + 0.5);
            if (px < x0 - 40 || px > x1 + 40 || py < y0 - 20 || py > y1 + 20) continue;
            // floorMod keeps any stored color inside the palette; for example, -1 gives index 7.
            int ink = INKS[Math.floorMod(w.color(), INKS.length)];
            // setColor multiplies the icon by the ink, so the pin texture is tinted.
            g.setColor(((ink >> 16) & 0xFF) / 255f, ((ink >> 8) & 0xFF) / 255f, (ink & 0xFF) / 255f, 1f);
            g.blit(ICONS, px - 5, py - 13, ICON_WAYPOINT * 16f, 0, 16, 16, ICON_STRIP, 16);
            // Resets the tint, or every later blit would be tinted too.
            g.setColor(1, 1, 1, 1);
            // The hover box matches the pin blitted at py - 13 and is the same box mouseClicked
            // uses to open the editor.
            boolean hover = Math.abs(mouseX - px) <= 6 && mouseY >= py - 13 && mouseY <= py + 1;
            // Names are drawn at zoom 0.5 and above, or on hover. The ink is RGB only, so the
            // alpha byte is added to make it opaque.
            if (zm >= 0.5 || hover) g.drawString(font, w.name(), px + 6, py - 9, 0xFF000000 | ink, false);
            if (hover) {
                List<Component> tip = new ArrayList<>();
                tip.add(Component.literal(w.name()).withColor(ink));
                tip.add(Component.literal("X " + w.x() + "  Y " + w.y() + "  Z " + w.z()).withStyle(ChatFormatting.GRAY));
                if (!w.mine()) tip.add(Component.translatable("screen.zalvoro.map.by", w.owner()).withStyle(ChatFormatting.DARK_GRAY));
                else tip.add(Component.translatable("screen.zalvoro.map.edit_hint").withStyle(ChatFormatting.DARK_GRAY));
                tooltip = tip;
            }
        }
        // Guild mates: their faces inside a colored ring, names alongside.
        float partial = mc().getTimer().getGameTimeDeltaPartialTick(true);
        for (GuildMatesPayload.Mate m : ClientMap.mates) {
            if (!m.dim().equals(dim)) continue;
            double[] at = ClientMap.matePos(m, partial);
            int px = (int) sx(at[0]);
            int py = (int) sy(at[1]);
            if (px < x0 - 40 || px > x1 + 40 || py < y0 - 8 || py > y1 + 8) continue;
            // A 10 by 10 fill behind the 8 by 8 face leaves a one-pixel ring.
            g.fill(px - 5, py - 5, px + 5, py + 5, MATE_RING);
            PlayerFaceRenderer.draw(g, ClientMap.skinOf(m.id()), px - 4, py - 4, 8);
            boolean hover = Math.abs(mouseX - px) <= 5 && Math.abs(mouseY - py) <= 5;
            if (zm >= 0.5 || hover) g.drawString(font, m.name(), px + 7, py - 4, MATE_RING, false);
            if (hover) {
                tooltip = List.of(
                        Component.literal(m.name()).withColor(0x5AC8FF),
                        Component.translatable("screen.zalvoro.map.guild_mate").withStyle(ChatFormatting.GRAY),
                        Component.literal("X " + net.minecraft.util.Mth.floor(at[0]) + "  Z " + net.minecraft.util.Mth.floor(at[1]))
                                .withStyle(ChatFormatting.GRAY));
            }
        }
        // The player: an arrow rotated to the heading.
        Player player = mc().player;
        if (player != null) {
            g.pose().pushPose();
            g.pose().translate(sx(player.getX()), sy(player.getZ()), 0);
            // The pose is translated first, so the arrow turns about the player's position; the
            // rotation is the yaw plus 180 degrees about the screen axis.
            g.pose().mulPose(Axis.ZP.rotationDegrees(player.getYRot() + 180f));
            g.blit(ICONS, -8, -6, ICON_PLAYER * 16f, 0, 16, 16, ICON_STRIP, 16);
            g.pose().popPose();
        }

        // The compass rose pinned to the top right corner.
        g.blit(ROSE, x1 - 40, y0 + 6, 0, 0, 32, 32, 32, 32);
        // The scissor is dropped before the frame, because the frame extends 7 pixels outside the
        // map area.
        g.disableScissor();
        RenderSystem.disableBlend();

        // The frame around the map, and the readouts in cartouches.
        g.blitSprite(GuiDraw.FRAME, x0 - 7, y0 - 7, (x1 - x0) + 14, (y1 - y0) + 14);

        // The cursor readout is shown only inside the map and gives floored world coordinates.
        String pos = inMap(mouseX, mouseY)
                ? "X " + net.minecraft.util.Mth.floor(wx(mouseX)) + "   Z " + net.minecraft.util.Mth.floor(wz(mouseY))
                : "";
        if (!pos.isEmpty()) cartouche(g, pos, x0 + 4, y0 + 4);
        // The scale cartouche is pinned to the bottom-left corner of the map.
        cartouche(g, Component.translatable("screen.zalvoro.map.scale", scaleLabel()).getString(), x0 + 4, y1 - 14);

        if (editing) renderEditorPanel(g);
    }

    private void cartouche(GuiGraphics g, String text, int x, int y) {
        g.fill(x - 3, y - 2, x + font.width(text) + 3, y + 11, GuiDraw.GLASS_HUD);
        g.fill(x - 3, y + 10, x + font.width(text) + 3, y + 11, GuiDraw.GOLD_DARK);
        g.drawString(font, text, x, y, GuiDraw.GOLD_PALE, false);
    }

    /** Drawn after the widgets: the controls hint, then the editor title or the tooltip. */
    public void renderOverlay(GuiGraphics g, int mouseX, int mouseY, int height) {
        // The controls hint gets the strip left of the right-hand buttons, fitted to that room.
        int room = (x1 - 112) - 362;
        if (room > 40) GuiDraw.fit(g, font, Component.translatable("screen.zalvoro.map.hint"),
                362, height - 20, room, GuiDraw.TEXT_DIM);
        if (editing) {
            int w = 200, h = 82;
            int ex = (x0 + x1) / 2 - w / 2, ey = (y0 + y1) / 2 - h / 2;
            Component title = Component.translatable(editId >= 0 ? "screen.zalvoro.map.edit" : "screen.zalvoro.map.new",
                    editX, editY, editZ);
            GuiDraw.fit(g, font, title, ex + 8, ey + 6, w - 16, GuiDraw.GOLD, false);
        } else if (tooltip != null) {
            g.renderComponentTooltip(font, tooltip, mouseX, mouseY);
        }
    }

    private Component scaleLabel() {
        double zm = z();
        // Zoom 2.0 shows the scale_in text with 2; zoom 0.125 shows the scale_out text with
        // round(1 / 0.125) = 8.
        return zm >= 1
                ? Component.translatable("screen.zalvoro.map.scale_in", (int) zm)
                : Component.translatable("screen.zalvoro.map.scale_out", (int) Math.round(1 / zm));
    }

    private void renderEditorPanel(GuiGraphics g) {
        int w = 200, h = 82;
        int ex = (x0 + x1) / 2 - w / 2, ey = (y0 + y1) / 2 - h / 2;
        GuiDraw.panel(g, ex - 6, ey - 6, w + 12, h + 12);
    }

    // ---- Input --------------------------------------------------------------

    public boolean mouseClicked(double mx, double my, int button) {
        // While the editor is open, clicks fall through to the widgets, and clicks outside the map
        // are not handled here.
        if (editing) return false;
        if (!inMap(mx, my)) return false;
        if (button == GLFW.GLFW_MOUSE_BUTTON_RIGHT) {
            // Floored coordinates, so a click at world X -0.3 gives block -1.
            int x = net.minecraft.util.Mth.floor(wx(mx));
            int z = net.minecraft.util.Mth.floor(wz(my));
            // Height from the learned terrain when its region is loaded, else the player's.
            int y = ClientMap.hasRegion(dim(), Math.floorDiv(x, 512), Math.floorDiv(z, 512))
                    ? ClientMap.cells(dim()).height(Math.floorDiv(x, 4), Math.floorDiv(z, 4)) + 1
                    : (mc().player != null ? mc().player.getBlockY() : 64);
            // y is the stored height plus one when the clicked region is loaded, read from the
            // cell at floorDiv(x, 4) so that x = -5 gives cell -2. Otherwise it is the player's
            // block Y, or 64 when there is no player.
            openEditor(-1, x, y, z, "", 0);
            return true;
        }
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // Clicking your own pin opens its editor; anything else drags the map.
            for (MapMarksPayload.Waypoint w : waypointsShown() ? ClientMap.waypoints : List.<MapMarksPayload.Waypoint>of()) {
                if (!w.mine() || !w.dim().equals(dim())) continue;
                int px = (int) sx(w.x() + 0.5), py = (int) sy(w.z() + 0.5);
                if (Math.abs(mx - px) <= 6 && my >= py - 13 && my <= py + 1) {
                    openEditor(w.id(), w.x(), w.y(), w.z(), w.name(), w.color());
                    return true;
                }
            }
            // Any other left click inside the map starts a drag from this point.
            dragging = true;
            dragX = mx;
            dragY = my;
            return true;
        }
        return false;
    }

    public boolean mouseDragged(double mx, double my, int button) {
        if (dragging && button == GLFW.GLFW_MOUSE_BUTTON_LEFT) {
            // The center moves against the mouse so the map follows the cursor; dragging 10 pixels
            // right at zoom 2.0 lowers centerX by 5 blocks.
            centerX -= (mx - dragX) / z();
            centerZ -= (my - dragY) / z();
            dragX = mx;
            dragY = my;
            return true;
        }
        return false;
    }

    public boolean mouseReleased(int button) {
        if (button == GLFW.GLFW_MOUSE_BUTTON_LEFT && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    public boolean mouseScrolled(double mx, double my, double scroll) {
        // Returns true whenever the wheel moved over the map, even when the zoom is already at a
        // limit and nothing changes.
        if (editing || !inMap(mx, my) || scroll == 0) return false;
        double ax = wx(mx), az = wz(my); // keep the point under the cursor put
        int old = zoom;
        // Each scroll event moves exactly one zoom level, in or out depending on the sign.
        zoom = net.minecraft.util.Mth.clamp(zoom + (scroll > 0 ? 1 : -1), 0, ZOOMS.length - 1);
        if (zoom != old) {
            // Solves sx(ax) = mx for the new zoom. With the cursor 40 pixels right of center,
            // zooming from 1.0 to 2.0 moves centerX 20 blocks toward ax, so the point under the
            // cursor stays put.
            centerX = ax - (mx - cx()) / z();
            centerZ = az - (my - cy()) / z();
            screen.rebuild();
        }
        return true;
    }

    public boolean keyPressed(int key) {
        if (!editing) return false;
        // Enter saves just as the Done button does.
        if (key == GLFW.GLFW_KEY_ENTER || key == GLFW.GLFW_KEY_KP_ENTER) {
            saveEditor();
            return true;
        }
        // Escape closes only the editor; returning true reports the key as handled to the caller.
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            editing = false;
            screen.rebuild();
            return true;
        }
        return false;
    }
}
