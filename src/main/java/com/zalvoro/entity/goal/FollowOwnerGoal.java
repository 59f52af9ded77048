/*
 * Steers the mob toward its owner player once it is beyond the start distance, and continues until
 * it is within the stop distance or its path ends. It does not start while the mob has a living
 * target and the owner is inside teleport range. Every 10 adjusted ticks it either repaths to the
 * owner or, when beyond teleport range, jumps to a random open spot near the owner. Water costs
 * nothing to path through while the goal runs, and the previous cost is put back in stop.
 */
package com.zalvoro.entity.goal;

import com.zalvoro.entity.IOwnedMinion;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/** Keeps the minion near its summoner, teleporting next to it when too far away. */
public class FollowOwnerGoal extends Goal {

    private final PathfinderMob mob;
    private final IOwnedMinion minion;
    private final double speed;
    /**
     * Read on every check, so the follow distances can change while the goal exists; all distances
     * are compared squared.
     */
    private final DoubleSupplier startDistance;
    private final DoubleSupplier stopDistance;
    private final float teleportDistance;
    private final BooleanSupplier enabled;
    private final PathNavigation navigation;

    /**
     * Set only by canUse and cleared by stop; tick does nothing while it is null.
     */
    private Player owner;
    /**
     * Countdown to the next repath or teleport check; start resets it to 0 so the first tick acts
     * at once.
     */
    private int recalc;
    private float oldWaterCost;

    public FollowOwnerGoal(PathfinderMob mob, IOwnedMinion minion, double speed,
            float startDistance, float stopDistance, float teleportDistance, BooleanSupplier enabled) {
        // Fixed distances are wrapped as constant suppliers.
        this(mob, minion, speed, () -> startDistance, () -> stopDistance, teleportDistance, enabled);
    }

    public FollowOwnerGoal(PathfinderMob mob, IOwnedMinion minion, double speed,
            DoubleSupplier startDistance, DoubleSupplier stopDistance, float teleportDistance,
            BooleanSupplier enabled) {
        this.mob = mob;
        this.minion = minion;
        this.speed = speed;
        this.startDistance = startDistance;
        this.stopDistance = stopDistance;
        this.teleportDistance = teleportDistance;
        this.enabled = enabled;
        this.navigation = mob.getNavigation();
        this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (!enabled.getAsBoolean()) {
            return false;
        }
        Player p = minion.getOwnerPlayer();
        if (p == null || p.isSpectator()) {
            return false;
        }
        // Fighting within teleport range of the owner? Let the fight carry on.
        if (mob.getTarget() != null && mob.getTarget().isAlive() && mob.distanceToSqr(p) < teleportDistance * teleportDistance) {
            return false;
        }
        // With a start of 10, an owner at squared distance 81 keeps the goal idle, and one at 121
        // starts it.
        double start = startDistance.getAsDouble();
        if (mob.distanceToSqr(p) < start * start) {
            return false;
        }
        owner = p;
        return true;
    }

    @Override
    public boolean canContinueToUse() {
        if (!enabled.getAsBoolean() || owner == null) {
            return false;
        }
        // A teleport calls navigation.stop, which makes the navigation done, so the goal ends
        // right after a jump and canUse decides afresh.
        if (navigation.isDone()) {
            return false;
        }
        double stop = stopDistance.getAsDouble();
        return mob.distanceToSqr(owner) > stop * stop;
    }

    @Override
    public void start() {
        recalc = 0;
        oldWaterCost = mob.getPathfindingMalus(PathType.WATER);
        // Zero malus lets paths cross water while following; the old value is restored in stop.
        mob.setPathfindingMalus(PathType.WATER, 0.0F);
    }

    @Override
    public void stop() {
        owner = null;
        navigation.stop();
        mob.setPathfindingMalus(PathType.WATER, oldWaterCost);
    }

    @Override
    public void tick() {
        if (owner == null) {
            return;
        }
        mob.getLookControl().setLookAt(owner, 10.0F, mob.getMaxHeadXRot());
        // The pre-decrement turns the 0 from start into -1, so the first tick falls through and
        // acts.
        if (--recalc > 0) {
            return;
        }
        recalc = this.adjustedTickDelay(10);
        // At or beyond teleport range it jumps rather than paths, for example at a range of 12,
        // from squared distance 144 upward.
        if (mob.distanceToSqr(owner) >= teleportDistance * teleportDistance) {
            teleportNear(owner.blockPosition());
        } else {
            navigation.moveTo(owner, speed);
        }
    }

    private void teleportNear(BlockPos pos) {
        // Up to 10 random tries; if all fail, the mob stays put until the next check.
        for (int i = 0; i < 10; i++) {
            int dx = mob.getRandom().nextIntBetweenInclusive(-3, 3);
            int dz = mob.getRandom().nextIntBetweenInclusive(-3, 3);
            // Skips the inner 3×3 square, so (1,-1) is rejected and (2,0) kept, which lands the
            // mob 2–3 blocks from the owner on at least one axis.
            if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                continue;
            }
            int dy = mob.getRandom().nextIntBetweenInclusive(-1, 1);
            BlockPos target = pos.offset(dx, dy, dz);
            if (canTeleportTo(target)) {
                // The +0.5 centres the mob on the block horizontally.
                mob.moveTo(target.getX() + 0.5, target.getY(), target.getZ() + 0.5,
                        mob.getYRot(), mob.getXRot());
                navigation.stop();
                return;
            }
        }
    }

    private boolean canTeleportTo(BlockPos pos) {
        if (WalkNodeEvaluator.getPathTypeStatic(mob, pos) != PathType.WALKABLE) {
            return false;
        }
        // Leaves are rejected as ground to land on even when the spot counts as walkable.
        BlockState below = mob.level().getBlockState(pos.below());
        if (below.getBlock() instanceof LeavesBlock) {
            return false;
        }
        // The mob's box is shifted by the block offset from its current block to the target and
        // tested for collisions there.
        BlockPos offset = pos.subtract(mob.blockPosition());
        return mob.level().noCollision(mob, mob.getBoundingBox().move(offset));
    }
}
