/*
 * Lets the player pick another logged-in player to view through the mirror block at the given
 * position. init rebuilds the player list from the client connection, leaving out the local
 * player, and sorts it by name ignoring case. It then adds a "look" button for each row of the
 * current page of 8, plus previous, next and cancel buttons. render draws the row backgrounds and
 * names using the same page start and row spacing, so both methods must stay in step. Choosing a
 * row sends a MirrorViewPayload with the packed mirror position and that player's UUID, then
 * closes.
 */
package com.zalvoro.client.screen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

/** Lists the other logged-in players for a mirror; choosing one sends the
 *  server a mirror view request for that player. */
public class MirrorTargetScreen extends Screen {

    private static final int W = 260;
    private static final int ROWS = 8;
    private static final int ROW_H = 22;

    /**
     * Sent to the server packed into a long by asLong.
     */
    private final BlockPos mirror;
    /**
     * Refilled on every init, so each rebuild reflects who is online at that moment.
     */
    private final List<PlayerInfo> players = new ArrayList<>();
    private int page;
    private int left;
    private int top;

    public MirrorTargetScreen(BlockPos mirror) {
        super(Component.translatable("screen.zalvoro.mirror.title"));
        this.mirror = mirror;
    }

    private static Component t(String key, Object... args) {
        return Component.translatable("screen.zalvoro.mirror." + key, args);
    }

    @Override
    protected void init() {
        // Clearing first keeps a rebuild from duplicating entries.
        players.clear();
        Minecraft mc = Minecraft.getInstance();
        ClientPacketListener conn = mc.getConnection();
        // Without a connection or local player, the list stays empty and render shows the empty
        // message.
        if (conn != null && mc.player != null) {
            for (PlayerInfo info : conn.getOnlinePlayers()) {
                if (!info.getProfile().getId().equals(mc.player.getUUID())) players.add(info);
            }
        }
        players.sort(java.util.Comparator.comparing(
                info -> info.getProfile().getName(), String.CASE_INSENSITIVE_ORDER));

        left = (width - W) / 2;
        // Keeps the top at least 8 px from the window edge on short windows.
        top = Math.max(8, (height - 266) / 2);
        // E.g. 17 players give 3 pages; none still gives 1.
        int pages = Math.max(1, (players.size() + ROWS - 1) / ROWS);
        // Pulls the page back if players have left since it was chosen.
        page = Math.min(page, pages - 1);
        int start = page * ROWS;
        for (int i = start; i < Math.min(players.size(), start + ROWS); i++) {
            PlayerInfo info = players.get(i);
            int y = top + 34 + (i - start) * ROW_H;
            addRenderableWidget(OrnateButton.builder(t("look"), btn -> {
                net.neoforged.neoforge.network.PacketDistributor.sendToServer(
                        new com.zalvoro.network.payload.MirrorViewPayload(
                                mirror.asLong(), info.getProfile().getId()));
                onClose();
            }).bounds(left + W - 76, y + 1, 72, 18).build());
        }
        // Controls sit below all 8 row slots, 216 px under top, whether or not the rows are
        // filled.
        int by = top + 34 + ROWS * ROW_H + 6;
        Button prev = addRenderableWidget(OrnateButton.builder(Component.literal("<"), btn -> {
            page = Math.max(0, page - 1);
            rebuildWidgets();
        }).bounds(left, by, 24, 20).build());
        // The arrows are disabled at either end, so next's unclamped increment cannot pass the
        // last page.
        prev.active = page > 0;
        Button next = addRenderableWidget(OrnateButton.builder(Component.literal(">"), btn -> {
            page++;
            rebuildWidgets();
        }).bounds(left + 28, by, 24, 20).build());
        next.active = page < pages - 1;
        addRenderableWidget(OrnateButton.builder(Component.translatable("gui.cancel"), btn -> onClose())
                .bounds(left + W - 90, by, 90, 20).build());
    }

    @Override
    public void renderBackground(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.renderBackground(g, mouseX, mouseY, partialTick);
        // The panel extends 12 px past the sides and 10 px above the content.
        GuiDraw.panel(g, left - 12, top - 10, W + 24, 276);
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        GuiDraw.fit(g, font, t("header"), left, top, W, GuiDraw.GOLD);
        GuiDraw.fit(g, font, t("hint"), left, top + 12, W, GuiDraw.TEXT_DIM);
        if (players.isEmpty()) {
            GuiDraw.fit(g, font, t("empty"), left, top + 40, W, GuiDraw.TEXT_FAINT);
        }
        // Must match the start and row offsets used in init, so names line up with their buttons.
        int start = page * ROWS;
        for (int i = start; i < Math.min(players.size(), start + ROWS); i++) {
            PlayerInfo info = players.get(i);
            int y = top + 34 + (i - start) * ROW_H;
            g.fill(left, y, left + W, y + ROW_H - 2, 0x80000000);
            // Names are fitted to W - 84 px, which leaves room for the look button at W - 76.
            GuiDraw.fit(g, font, Component.literal(info.getProfile().getName()),
                    left + 4, y + 6, W - 84, GuiDraw.TEXT);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
