package com.zalvoro.entity;

import com.zalvoro.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;

/**
 * Group mobs spawned naturally or during chunk generation bring company of
 * their own type around them, tagged with the leader's variant.
 */
public final class SpawnPacks {

    private SpawnPacks() {
    }

    /** Tag carried by spawned companions: the leader's variant and the member's index. */
    public record Companion(int variant, int index) implements SpawnGroupData {
    }

    /** How many total members a fresh spawn of this type brings with it (leader included). */
    public static int packSize(EntityType<?> type) {
        if (type == ModEntities.GOBLIN.get()) return 10;
        if (type == ModEntities.OGRE.get()) return 3;
        if (type == ModEntities.GRIFFIN.get()) return 3;
        if (type == ModEntities.MINOR_VAMPIRE.get()) return 3;
        if (type == ModEntities.TALPIAN.get()) return 5;
        if (type == ModEntities.BROOD_SPIDER.get()) return 4;
        return 1;
    }

    /** Spawn no-variant company. */
    public static void spawnCompanions(Mob leader, ServerLevelAccessor level, DifficultyInstance difficulty,
                                       MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        spawnCompanions(leader, 0, level, difficulty, spawnType, data);
    }

    /** Spawn company (no-op for companion-flagged data, so it never recurses). */
    public static void spawnCompanions(Mob leader, int leaderVariant, ServerLevelAccessor level,
                                       DifficultyInstance difficulty, MobSpawnType spawnType,
                                       @Nullable SpawnGroupData data) {
        // Companions get Companion group data, so their own finalizeSpawn returns here instead of
        // spawning another pack.
        if (data instanceof Companion) return; // companions never spawn companions
        // natural spawn and chunk generation only
        boolean chunkGen = spawnType == MobSpawnType.CHUNK_GENERATION;
        // Spawners, eggs and commands bring no pack.
        if (spawnType != MobSpawnType.NATURAL && !chunkGen) return;

        // Counts the leader, so a goblin wants 9 companions and types sized 1 want none.
        int wanted = packSize(leader.getType()) - 1;
        if (wanted <= 0) return;
        BlockPos origin = leader.blockPosition();
        RandomSource rnd = level.getRandom();
        int placed = 0;
        // Allows 8 attempts per wanted companion (72 for goblins) and stops early once all are
        // placed.
        for (int attempts = 0; attempts < wanted * 8 && placed < wanted; attempts++) {
            // The search widens by one block every 6 attempts: radius 2 (5×5) for attempts 0–5,
            // radius 3 for 6–11, and so on.
            int radius = 2 + attempts / 6; // drift out when the spot is crowded
            BlockPos spot = origin.offset(rnd.nextInt(radius * 2 + 1) - radius, 0,
                    rnd.nextInt(radius * 2 + 1) - radius);
            BlockPos ground = findGround(level, leader.getType(), spot);
            // during chunk generation, company stays inside the leader's chunk
            if (ground == null) continue;
            // Chunk coordinates come from >> 4. A spot outside the leader's chunk is skipped
            // during generation.
            if (chunkGen && (ground.getX() >> 4 != origin.getX() >> 4 || ground.getZ() >> 4 != origin.getZ() >> 4)) continue;
            // If the type cannot be created as a Mob, the whole pack is abandoned.
            if (!(leader.getType().create(level.getLevel()) instanceof Mob mob)) return;
            mob.moveTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, rnd.nextFloat() * 360f, 0f);
            // Companion indices start at 1. The leader itself carries no index.
            mob.finalizeSpawn(level, difficulty, spawnType, new Companion(leaderVariant, placed + 1));
            level.addFreshEntityWithPassengers(mob);
            placed++;
        }
    }

    /** A dry spot on sturdy ground with room for the mob, a few blocks above or below {@code around}, or null. */
    @Nullable
    private static BlockPos findGround(ServerLevelAccessor level, EntityType<?> type, BlockPos around) {
        // Scans from 3 above down to 4 below, so the highest fitting spot wins.
        for (int dy = 3; dy >= -4; dy--) {
            BlockPos feet = around.above(dy);
            BlockPos below = feet.below();
            // Needs a block whose top face is sturdy, and no fluid at the feet or the block below.
            if (!level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) continue;
            if (!level.getFluidState(feet).isEmpty() || !level.getFluidState(below).isEmpty()) continue;
            AABB box = type.getSpawnAABB(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5);
            if (level.noCollision(box)) return feet;
        }
        return null;
    }
}
