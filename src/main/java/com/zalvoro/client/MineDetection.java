package com.zalvoro.client;

import com.zalvoro.magic.DetectionBridge;

import net.minecraft.client.Minecraft;

/**
 * The client half of mine detection: a timed, local window during which
 * {@link DetectionBridge#revealer} reports true for the local player.
 */
public final class MineDetection {

    private MineDetection() {}

    private static long until = 0l;

    /** Wire the local-player / timed-window condition (call once at init). */
    public static void hook() {
        // Replaces any earlier revealer; the check also limits detection to the local player
        // object.
        DetectionBridge.revealer = p -> p == Minecraft.getInstance().player && active();
    }

    /** Opens the detection window for this many ticks from now. */
    public static void start(int durationTicks) {
        Minecraft mc = Minecraft.getInstance();
        // With no level loaded the call does nothing, and any window already open is kept.
        if (mc.level != null) until = mc.level.getGameTime() + durationTicks;
    }

    public static boolean active() {
        Minecraft mc = Minecraft.getInstance();
        // Uses level game time, so the window does not run down while the game is paused; a new
        // level starting at lower time can make it active again.
        return mc.level != null && mc.level.getGameTime() < until;
    }

    /** Ends the detection window. */
    public static void clear() {
        // Game time is never negative, so 0 makes active() false.
        until = 0l;
    }
}
