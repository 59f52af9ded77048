package com.zalvoro.magic;

import java.util.function.Predicate;

import net.minecraft.world.entity.player.Player;

// Client-side hook: a client module may install a predicate telling whether a player is revealed
// to the local viewer. On the server, or without a hook, nobody is revealed.
public final class DetectionBridge {
    private DetectionBridge() {}
    /**
     * Volatile so a predicate set on one thread is seen by the render thread.
     */
    public static volatile Predicate<Player> revealer = p -> false;

    public static boolean reveals(Player player) {
        // The client-side test comes first, so a server-side call never reaches the predicate.
        return player != null && player.level().isClientSide() && revealer.test(player);
    }
}
