package com.zalvoro.entity.goal;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.rpg.NearestAggressor;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.player.Player;

/**
 * Target goals for minions: defend the owner against attackers and threats,
 * and assist the owner against whatever it struck last.
 */
public final class OwnerTargetGoals {

    private OwnerTargetGoals() {
    }

    /** Targets whoever last hurt the owner, or else the nearest mob aiming at the owner or an ally within THREAT_RANGE blocks. */
    public static class DefendOwner extends TargetGoal {
        /**
         * Search half-width in blocks around the minion, not around the owner.
         */
        public static final double THREAT_RANGE = 24.0;

        private final IOwnedMinion minion;
        private LivingEntity attacker;
        /**
         * Last owner-hurt timestamp already answered, so the same hit is not answered again.
         */
        private int timestamp;
        private boolean struck;

        public DefendOwner(Mob mob, IOwnedMinion minion) {
            super(mob, false);
            this.minion = minion;
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            Player owner = minion.getOwnerPlayer();
            if (owner == null) {
                return false;
            }
            // Only react to a new hit on the owner
            attacker = owner.getLastHurtByMob();
            // The timestamp check makes only a fresh hit count; engagedCloser leaves the attacker
            // to a minion that is nearer and already fighting.
            struck = attacker != null && !AllyUtil.isAlly(mob, attacker) && owner.getLastHurtByMobTimestamp() != timestamp
                    && canAttack(attacker, TargetingConditions.DEFAULT)
                    && !NearestAggressor.engagedCloser(mob, attacker);
            if (struck) {
                return true;
            }
            // Otherwise, every 10 ticks without a target, look for a mob already aiming at the owner or an ally.
            if (mob.getTarget() != null || (mob.tickCount % 10) != 0) {
                return false;
            }
            attacker = threat(owner);
            return attacker != null;
        }

        @Nullable
        private LivingEntity threat(Player owner) {
            LivingEntity best = null;
            double bestD = Double.MAX_VALUE;
            for (Mob m : mob.level().getEntitiesOfClass(Mob.class,
                    mob.getBoundingBox().inflate(THREAT_RANGE), LivingEntity::isAlive)) {
                LivingEntity aim = m.getTarget();
                // Skips itself, mobs without a target and its own allies.
                if (aim == null || m == mob || AllyUtil.isAlly(mob, m)) {
                    continue;
                }
                // Only hostiles aimed at the owner or at someone on his side.
                if (aim != owner && !AllyUtil.isAlly(owner, aim)) {
                    continue;
                }
                if (!canAttack(m, TargetingConditions.DEFAULT)) {
                    continue;
                }
                // The nearest qualifying mob to the minion wins, not the one nearest the owner.
                double d = mob.distanceToSqr(m);
                if (d < bestD) {
                    bestD = d;
                    best = m;
                }
            }
            return best;
        }

        @Override
        public void start() {
            mob.setTarget(attacker);
            Player owner = minion.getOwnerPlayer();
            // Note a struck timestamp only - a threat we defend must be re-checked, not consumed once.
            if (owner != null && struck) {
                // Only a direct hit is stored, so a threat that is still aiming can be picked
                // again on a later scan.
                timestamp = owner.getLastHurtByMobTimestamp();
            }
            super.start();
        }
    }

    /**
     * Targets the mob the owner last hurt, once for each new hit.
     */
    public static class AssistOwner extends TargetGoal {
        private final IOwnedMinion minion;
        private LivingEntity victim;
        private int timestamp;

        public AssistOwner(Mob mob, IOwnedMinion minion) {
            super(mob, false);
            this.minion = minion;
            this.setFlags(EnumSet.of(Goal.Flag.TARGET));
        }

        @Override
        public boolean canUse() {
            Player owner = minion.getOwnerPlayer();
            if (owner == null) {
                return false;
            }
            victim = owner.getLastHurtMob();
            if (victim == null || AllyUtil.isAlly(mob, victim)) {
                return false;
            }
            // Same rules as a struck attacker in DefendOwner: skip allies, leave it to a closer
            // engaged minion, and answer each owner hit only once.
            return !NearestAggressor.engagedCloser(mob, victim)
                    // only a new hit by the owner
                    && owner.getLastHurtMobTimestamp() != timestamp
                    && canAttack(victim, TargetingConditions.DEFAULT);
        }

        @Override
        public void start() {
            mob.setTarget(victim);
            Player owner = minion.getOwnerPlayer();
            if (owner != null) {
                // Stores the hit so canUse stays false until the owner lands a new one.
                timestamp = owner.getLastHurtMobTimestamp();
            }
            super.start();
        }
    }
}
