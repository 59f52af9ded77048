package com.zalvoro.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.MobSpawnEvent;

/**
 * Under the mist of the Katze Plains it is always night. The sky gives no light that counts there:
 * undead never burn, and the undead (like the wild summons, see ModEntities.checkWildSummonSpawn)
 * rise by day wherever no lamp or torch lights the spot.
 */
public final class UndeadNights {
    private UndeadNights() {}

    /** Whether the kind of mob is undead. */
    static boolean undeadKind(EntityType<?> type) {
        return type.is(EntityTypeTags.UNDEAD);
    }

    /** An undead mob standing in forced darkness: the sun cannot burn it. */
    public static boolean undead(Mob mob) {
        // The mob must be undead and standing in the plains.
        return undeadKind(mob.getType()) && alwaysDark(mob.level(), mob.blockPosition());
    }

    /** Whether the sky never lights this spot (it lies in the Katze Plains). */
    public static boolean alwaysDark(LevelReader level, BlockPos pos) {
        return KatzePlains.at(level, pos);
    }

    /**
     * Lets natural undead spawns in forced darkness pass by day: only block light must be zero,
     * the other mob rules still apply.
     */
    @SubscribeEvent
    @SuppressWarnings("unchecked")
    public static void onSpawnPlacement(MobSpawnEvent.SpawnPlacementCheck event) {
        MobSpawnType spawnType = event.getSpawnType();
        // Only natural and chunk-generation spawns. Spawners, eggs and commands keep their own
        // rules.
        if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) return;
        // There is nothing to change when the default already allows the spawn, or when the mob is
        // not undead.
        if (event.getDefaultResult() || !undeadKind(event.getEntityType())) return;
        ServerLevelAccessor level = event.getLevel();
        BlockPos pos = event.getPos();
        // Peaceful is checked here because the general mob rules below do not check difficulty.
        if (level.getDifficulty() == Difficulty.PEACEFUL || !alwaysDark(level, pos)) return;
        // Only block light must be zero; sky light is ignored. Mob.checkMobSpawnRules is used
        // because the monster rules would test light again, including the sky.
        if (level.getBrightness(LightLayer.BLOCK, pos) == 0
                && Mob.checkMobSpawnRules((EntityType<? extends Mob>) event.getEntityType(), level, spawnType, pos,
                        event.getRandom())) {
            // Overrides the failed default result, so the spawn goes ahead.
            event.setResult(MobSpawnEvent.SpawnPlacementCheck.Result.SUCCEED);
        }
    }
}
