package com.zalvoro.entity;

import com.zalvoro.registry.ModAttachments;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Helpers for mobs spawned from a spawn egg or the summon command: finding the nearby player who
 * placed them and that player's level.
 *
 * <p>Only SPAWN_EGG and COMMAND count; spawners, dispensers and structures do not.</p>
 */
public final class EggSpawns {
    /** How near the player must stand to the spawned mob, in blocks. */
    public static final double MASTER_RANGE = 12.0D;

    /**
     * Static helpers only.
     */
    private EggSpawns() {
    }

    public static boolean fromEgg(MobSpawnType type) {
        // Only eggs and the summon command count as player placement.
        return type == MobSpawnType.SPAWN_EGG || type == MobSpawnType.COMMAND;
    }

    /** Nearest non-spectating player within range — the implicit summoner. */
    @Nullable
    public static ServerPlayer master(ServerLevelAccessor level, Entity spawned) {
        // Spectators are excluded, so a spectator nearest the mob yields no master.
        Player p = level.getNearestPlayer(spawned, MASTER_RANGE);
        return p instanceof ServerPlayer sp && !sp.isSpectator() ? sp : null;
    }

    /** The master's level, at least 1; 1 when there is no master. */
    public static int level(@Nullable ServerPlayer master) {
        // Clamped so a stored level of 0 or below still reads as 1.
        return master == null ? 1
                : Math.max(1, master.getData(ModAttachments.PLAYER_DATA).getLevel());
    }
}
