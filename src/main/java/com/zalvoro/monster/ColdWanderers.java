package com.zalvoro.monster;

import com.zalvoro.registry.ModEntities;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Frost giants wander into the cold biomes around players.
 *
 * <p>Low cadence, per player, one spawn per roll at most: every {@link #INTERVAL}
 * ticks a player standing in a cold overworld biome may attract a giant, which
 * spawns on open ground out of sight, unless another giant is already nearby.
 */
public final class ColdWanderers {

    private ColdWanderers() {}

    /** Tick cadence per player — 1 minute. */
    public static final int INTERVAL = 1200;
    /** Spawn distance range from the player. */
    public static final int MIN_DIST = 32;
    public static final int MAX_DIST = 64;
    /** Per-roll spawn chance in cold biomes. */
    public static final float GIANT_CHANCE = 0.12f;
    /** No player may be this close to the spawn spot. */
    private static final double UNSEEN = 24.0;

    private static final Set<ResourceKey<Biome>> GIANT_BIOMES = Set.of(
            Biomes.SNOWY_PLAINS, Biomes.ICE_SPIKES, Biomes.SNOWY_TAIGA,
            Biomes.SNOWY_SLOPES, Biomes.FROZEN_PEAKS, Biomes.JAGGED_PEAKS, Biomes.GROVE);

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.isSpectator()) return;
        // Per-player cadence, staggered by entity id so players don't all roll on the same tick.
        if ((player.tickCount + player.getId() * 37) % INTERVAL != 0) return;
        ServerLevel level = player.serverLevel();
        if (level.dimension() != Level.OVERWORLD
                || level.getDifficulty() == Difficulty.PEACEFUL
                || !level.getGameRules().getBoolean(GameRules.RULE_DOMOBSPAWNING)) return;
        if (!cold(level, player.blockPosition())) return;
        // A 12% chance per roll, so a player staying in a cold biome sees roughly one giant
        // attempt every 8 minutes.
        if (player.getRandom().nextFloat() >= GIANT_CHANCE) return;
        spawnNear(level, player);
    }

    private static boolean cold(ServerLevel level, BlockPos pos) {
        // Biomes with no registry key count as not cold.
        return level.getBiome(pos).unwrapKey().map(GIANT_BIOMES::contains).orElse(false);
    }

    /** Find a standing spot 32-64 from the player on open ground, cold and unseen. */
    private static void spawnNear(ServerLevel level, ServerPlayer player) {
        RandomSource rnd = player.getRandom();
        EntityType<FrostGiantEntity> type = ModEntities.FROST_GIANT.get();
        // At most 8 random spots are tried; if none fits, this roll spawns nothing.
        for (int attempt = 0; attempt < 8; attempt++) {
            double a = rnd.nextDouble() * Math.PI * 2.0;
            // The distance is uniform in [32, 64); the ring sits outside the UNSEEN radius of 24,
            // yet other players are still checked at the spot.
            double dist = MIN_DIST + rnd.nextDouble() * (MAX_DIST - MIN_DIST);
            int x = (int) Math.floor(player.getX() + Math.cos(a) * dist);
            int z = (int) Math.floor(player.getZ() + Math.sin(a) * dist);
            // A column in an unloaded chunk is skipped so the spawn search never loads terrain.
            if (!level.hasChunkAt(new BlockPos(x, 0, z))) continue; // never force-load
            BlockPos pos = new BlockPos(x, level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
            // The biome is checked again at the spot itself, because the ring can reach past the
            // edge of the player's cold biome.
            if (!cold(level, pos) || !level.canSeeSky(pos)) continue;
            // No fluid at the spot or below, a sturdy floor, room for the giant's box,
            // and no player close by.
            BlockPos below = pos.below();
            if (!level.getFluidState(pos).isEmpty() || !level.getFluidState(below).isEmpty()) continue;
            if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
            // The check uses the giant's own spawn box, so narrow gaps that would fit a smaller
            // mob are rejected.
            if (!level.noCollision(type.getSpawnAABB(x + 0.5, pos.getY(), z + 0.5))) continue;
            if (level.getNearestPlayer(x + 0.5, pos.getY(), z + 0.5, UNSEEN, false) != null) continue;
            // Only one living giant within 96 blocks of the spot.
            if (!level.getEntities(type, new AABB(pos).inflate(96.0), e -> e.isAlive()).isEmpty()) return;
            type.spawn(level, pos, MobSpawnType.NATURAL);
            return;
        }
    }
}
