package com.zalvoro.client;

import com.zalvoro.Config;
import com.zalvoro.client.screen.GuiDraw;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.world.BossEvent;
import net.neoforged.neoforge.client.event.CustomizeGuiOverlayEvent;

/**
 * Boss bar display. Only one regular boss bar is shown at a time: the one that most recently lost
 * progress (ties go to the most recently seen bar). Quest bars, named with {@code quest.} translation
 * keys, are always shown. With the styled-bars config option on, shown bars are drawn on an ornate
 * plate with a percentage and notches; otherwise vanilla draws them.
 */
public final class BossBarHud {

    private BossBarHud() {}

    /** Bar width and height. */
    static final int WIDTH = 182, BAR_H = 11;
    /**
     * 15 pixels of name area, the bar height, and 4 pixels of spacing: 30 per styled bar.
     */
    static final int INCREMENT = 15 + BAR_H + 4; // vertical space per styled bar
    private static final long FORGET_MS = 3000; // a bar not seen for this long is forgotten

    /** Per bar: last progress, when it last dropped, when it was first and last seen. */
    private static final class Seen {
        float progress;
        long hitAt, firstSeen, lastSeen;
    }
    private static final Map<UUID, Seen> SEEN = new HashMap<>();

    /** Quest bars are always shown. */
    private static boolean questBar(LerpingBossEvent boss) {
        return boss.getName().getContents() instanceof TranslatableContents t
                && t.getKey().startsWith("quest.");
    }

    /** Whether this bar is the one currently chosen for display. */
    private static boolean shown(LerpingBossEvent boss) {
        long now = System.currentTimeMillis();
        // Forgets bars not seen for over three seconds before choosing, so a vanished bar cannot
        // stay the winner.
        SEEN.values().removeIf(seen -> now - seen.lastSeen > FORGET_MS);
        Seen seen = SEEN.computeIfAbsent(boss.getId(), id -> {
            Seen s = new Seen();
            s.progress = boss.getProgress();
            s.firstSeen = now;
            return s;
        });
        // a drop in progress marks this bar as hit now
        if (boss.getProgress() < seen.progress - 0.0005f) seen.hitAt = now;
        seen.progress = boss.getProgress();
        seen.lastSeen = now;
        // the bar hit most recently wins; on a tie, the bar first seen latest
        UUID best = null;
        long bestHit = 0, bestFirst = 0;
        for (var e : SEEN.entrySet()) {
            Seen o = e.getValue();
            // Strict comparisons with both starting at zero; among bars with equal hitAt the
            // latest firstSeen wins, matching the class rule.
            if (o.hitAt > bestHit || (o.hitAt == bestHit && o.firstSeen > bestFirst)) {
                bestHit = o.hitAt;
                bestFirst = o.firstSeen;
                best = e.getKey();
            }
        }
        return boss.getId().equals(best);
    }

    public static void onBossBar(CustomizeGuiOverlayEvent.BossEventProgress event) {
        LerpingBossEvent boss = event.getBossEvent();
        // bars that are not shown are cancelled and take up no space
        if (questBar(boss) || shown(boss)) {
            // Returns without cancelling, so vanilla keeps its own drawing and spacing.
            if (!Config.STYLED_BOSS_BARS.get()) return; // off: vanilla draws the bar
        } else {
            event.setCanceled(true);
            event.setIncrement(0);
            return;
        }
        event.setCanceled(true);
        event.setIncrement(INCREMENT);
        GuiGraphics g = event.getGuiGraphics();
        Font font = Minecraft.getInstance().font;
        int x = event.getX(), y = event.getY();
        // Plate reaches 6 pixels beyond each side of the bar and 11 above it, 28 high.
        GuiDraw.plate(g, x - 6, y - 11, WIDTH + 12, 28, GuiDraw.GLASS_HUD);
        // boss name above the bar
        GuiDraw.fitCentered(g, font, boss.getName(), x + WIDTH / 2, y - 7, WIDTH, GuiDraw.GOLD);
        int[] rgb = colors(boss.getColor());
        float progress = boss.getProgress();
        // Notches are spread over the inner width, 2 pixels in from each edge: for 6 notches, five
        // lines about every 29.7 pixels.
        int u = WIDTH - 4;
        String pct = Component.translatable("hud.zalvoro.boss_percent", Math.round(progress * 100)).getString();
        GuiDraw.bar(g, font, x, y + 3, WIDTH, BAR_H, progress, rgb[0], rgb[1], rgb[2], pct, 0xFFFFFFFF);
        int notches = switch (boss.getOverlay()) {
            case PROGRESS -> 0;
            case NOTCHED_6 -> 6;
            case NOTCHED_10 -> 10;
            case NOTCHED_12 -> 12;
            case NOTCHED_20 -> 20;
        };
        for (int k = 1; k < notches; k++) {
            int nx = x + 2 + Math.round((float) (u * k) / notches);
            g.fill(nx, y + 5, nx + 1, y + 3 + BAR_H - 2, 0x90000000);
        }
    }

    private static int[] colors(BossEvent.BossBarColor color) {
        return switch (color) {
            // Three shades per colour, passed to GuiDraw.bar in this order.
            case PINK -> new int[]{0xFFFF9ACD, 0xFFE0559F, 0xFF8E2A63};
            case BLUE -> new int[]{0xFF7FB0FF, 0xFF2F6FE4, 0xFF1F4FB0};
            case RED -> new int[]{0xFFFF7A70, 0xFFC62828, 0xFF7A1414};
            case GREEN -> new int[]{0xFF9BD46A, 0xFF5E9E2F, 0xFF365C1A};
            case YELLOW -> new int[]{GuiDraw.GOLD_PALE, GuiDraw.GOLD, GuiDraw.GOLD_DARK};
            case PURPLE -> new int[]{0xFFC9A0FF, 0xFF8C3FE0, 0xFF4E1F8A};
            case WHITE -> new int[]{0xFFFFFFFF, 0xFFD8D8D8, 0xFF8A8A8A};
        };
    }
}
