package com.zalvoro.debug;

import com.zalvoro.ZalvoRo;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Watches the server thread from another thread: if no tick has finished
 * for {@link #STUCK_MS}, the server thread's stack is written to the log,
 * since a frozen thread cannot report on itself.
 *
 * It polls once per second and does nothing per tick beyond noting the
 * time a tick ended.
 */
public final class ServerHangReport {

    private ServerHangReport() {}

    /** Time without a finished tick before the server counts as stuck. */
    public static final long STUCK_MS = 10_000L;
    /** While it remains stuck, the report is repeated at this interval. */
    public static final long REPEAT_MS = 30_000L;
    private static final long POLL_MS = 1_000L;

    private static volatile MinecraftServer server;
    private static volatile long lastTickEnd;
    /** Only the watcher started with the current generation keeps running. */
    private static volatile int generation;

    private static long lastReport;
    private static long blockStart;
    private static boolean reported;

    @SubscribeEvent
    public static void onServerStarted(ServerStartedEvent event) {
        server = event.getServer();
        lastTickEnd = System.currentTimeMillis();
        // Bumping the generation first makes any watcher left over from an earlier start stop at
        // its next poll.
        final int generation = ++ServerHangReport.generation;
        Thread watcher = new Thread(() -> watch(generation), "Overlord RPG hang report");
        watcher.setDaemon(true); // must not keep the JVM alive
        watcher.start();
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        generation++; // stops the current watcher
    }

    /** LOWEST: the tick counts as finished only after the other listeners have run. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onTickEnd(ServerTickEvent.Post event) {
        lastTickEnd = System.currentTimeMillis();
    }

    private static void watch(int generation) {
        // Exits within one poll after a stop or a newer start; only this thread reads and writes
        // lastReport, blockStart and reported.
        while (generation == ServerHangReport.generation) {
            try {
                Thread.sleep(POLL_MS);
            } catch (InterruptedException e) {
                return;
            }
            MinecraftServer s = server;
            if (s == null) continue;

            long now = System.currentTimeMillis();
            // A paused server is not a stuck one.
            if (s.isPaused()) {
                // Resetting the clock here keeps a long pause from being reported as a block the
                // moment the server resumes.
                lastTickEnd = now; // no accumulated delay when it resumes
                continue;
            }

            long stuck = now - lastTickEnd;
            if (stuck < STUCK_MS) {
                if (reported) {
                    // Logged once per block, after the first tick to finish; the duration counts
                    // from when the last tick ended.
                    ZalvoRo.LOGGER.warn("[blocage] le serveur est reparti après un blocage d'environ {} s",
                        (now - blockStart) / 1000);
                    reported = false;
                }
                continue;
            }
            // While it stays blocked, a fresh stack is logged at most every REPEAT_MS, e.g. at 10
            // s, 40 s and 70 s.
            if (reported && now - lastReport < REPEAT_MS) continue;
            // Start of the block is the last finished tick, not the moment it was noticed.
            if (!reported) blockStart = now - stuck;
            reported = true;
            lastReport = now;

            // Where the server thread is at this moment.
            Thread thread = s.getRunningThread();
            // A stack read from another thread is a snapshot and may have moved on by the time it
            // is logged.
            StringBuilder b = new StringBuilder()
                .append("[blocage] aucun tick du serveur depuis ").append(stuck / 1000).append(" s ;")
                .append(" pile du fil « ").append(thread.getName()).append(" » (état ").append(thread.getState()).append(") :");
            for (StackTraceElement e : thread.getStackTrace()) {
                b.append("\n\tat ").append(e);
            }
            ZalvoRo.LOGGER.error(b.toString());
        }
    }
}
