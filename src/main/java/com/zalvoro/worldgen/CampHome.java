package com.zalvoro.worldgen;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Keeps camp mobs near their camp.
 *
 * <p>{@code Mob.restrictTo} keeps a mob inside a radius, and
 * {@code MoveTowardsRestrictionGoal} walks it back when it strays. Each camp mob
 * is stamped with its home in its persistent data when its camp generates, and
 * this restores the restriction and the goal when the mob joins a level.
 */
public final class CampHome {

    private static final String TAG = "zalvoro_camp_home";

    private CampHome() {}

    /** Stores the mob's home and restricts it to that area. */
    public static void settle(Mob mob, BlockPos center, int radius) {
        CompoundTag t = new CompoundTag();
        t.putLong("Center", center.asLong());
        t.putInt("Radius", radius);
        // Stored in persistent data so the home survives saving and can be restored on join.
        mob.getPersistentData().put(TAG, t);
        mob.restrictTo(center, radius);
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Only server-side pathfinding mobs can carry the restriction goal.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PathfinderMob mob)) return;
        if (!mob.getPersistentData().contains(TAG)) return;

        CompoundTag t = mob.getPersistentData().getCompound(TAG);
        BlockPos center = BlockPos.of(t.getLong("Center"));
        mob.restrictTo(center, t.getInt("Radius"));

        // Don't add the goal twice.
        boolean has = mob.goalSelector.getAvailableGoals().stream()
                .anyMatch(g -> g.getGoal() instanceof MoveTowardsRestrictionGoal);
        // Priority 4 and speed factor 0.9 for the walk back home.
        if (!has) mob.goalSelector.addGoal(4, new MoveTowardsRestrictionGoal(mob, 0.9));
    }
}
