/*
 * Configures caster minions and supplies two goals for them. casterStats sets base health, damage
 * and armor, cancels the flat attack bonus of the main-hand item and refills health. Heal is a
 * one-shot goal that, when off cooldown, heals the lowest-health-ratio entity below 75% among the
 * mob itself and friends within 12 blocks. Cast runs every tick while the mob has a living target:
 * it approaches, retreats or holds position by distance and line of sight, and fires a
 * level-scaled spell projectile on a cooldown unless silenced.
 */
package com.zalvoro.entity.goal;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEffects;

import java.util.EnumSet;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class SupportGoals {

    private SupportGoals() {
    }

    /** Sets base health, damage and armor, cancels the main-hand weapon's flat attack damage bonus, and heals to full. */
    public static void casterStats(Mob mob, double health, double damage, double armor) {
        AttributeInstance maxHp = mob.getAttribute(Attributes.MAX_HEALTH);
        if (maxHp != null) {
            maxHp.setBaseValue(health);
        }
        AttributeInstance dmg = mob.getAttribute(Attributes.ATTACK_DAMAGE);
        if (dmg != null) {
            dmg.setBaseValue(damage);
        }
        AttributeInstance armorAttr = mob.getAttribute(Attributes.ARMOR);
        if (armorAttr != null) {
            armorAttr.setBaseValue(armor);
        }
        // A one-slot array, because the lambda cannot assign a local variable.
        double[] bonus = {0};
        // Sums only additive attack-damage modifiers the main-hand item gives in the main-hand
        // slot; a +6 weapon yields a −6 modifier, so the net damage is the base value.
        mob.getMainHandItem().forEachModifier(EquipmentSlot.MAINHAND, (attr, mod) -> {
            if (attr.equals(Attributes.ATTACK_DAMAGE) && mod.operation() == AttributeModifier.Operation.ADD_VALUE) {
                bonus[0] += mod.amount();
            }
        });
        if (dmg != null) {
            ResourceLocation id = ZalvoRo.id("caster_weapon");
            // Removing by id first keeps repeated calls from stacking; with a zero bonus, no
            // modifier remains.
            dmg.removeModifier(id);
            if (bonus[0] != 0) {
                dmg.addPermanentModifier(new AttributeModifier(id, -bonus[0], AttributeModifier.Operation.ADD_VALUE));
            }
        }
        // Runs after the max-health change so the mob starts at the new full value.
        mob.setHealth(mob.getMaxHealth());
    }

    /** Heals the most wounded friend nearby (below 75% health) on a cooldown. */
    public static class Heal extends Goal {
        private final PathfinderMob mob;
        private final Predicate<LivingEntity> friend;
        private final float amount;
        private final int cooldown;
        private final BooleanSupplier enabled;
        /**
         * Cooldown counter, decremented once per canUse call while positive.
         */
        private int wait;

        public Heal(PathfinderMob mob, Predicate<LivingEntity> friend, float amount, int cooldown, BooleanSupplier enabled) {
            this.mob = mob;
            this.friend = friend;
            this.amount = amount;
            this.cooldown = cooldown;
            this.enabled = enabled;
            // No flags, so healing never blocks movement, look or target goals.
            this.setFlags(EnumSet.noneOf(Goal.Flag.class));
        }

        @Override
        public boolean canUse() {
            if (wait > 0) {
                wait--;
                return false;
            }
            // The enabled check short-circuits, so the area scan runs only when healing is
            // enabled.
            return enabled.getAsBoolean() && findWounded() != null;
        }

        @Override
        public boolean canContinueToUse() {
            // Always false, so each activation is a single start: one heal, then the goal ends.
            return false;
        }

        @Override
        public void start() {
            // Searches again because health may have changed since canUse; on null it returns
            // without starting the cooldown.
            LivingEntity wounded = findWounded();
            if (wounded == null) {
                return;
            }
            SpellHelper.heal(wounded, amount);
            // The cooldown starts only after a heal actually lands.
            wait = cooldown;
            mob.getLookControl().setLookAt(wounded);
            mob.swing(InteractionHand.MAIN_HAND);
            if (mob.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.HEART, wounded.getX(), wounded.getY() + wounded.getBbHeight(),
                        wounded.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
                sl.sendParticles(ParticleTypes.END_ROD, mob.getX(), mob.getY() + mob.getBbHeight(), mob.getZ(),
                        6, 0.2, 0.2, 0.2, 0.02);
            }
            mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.NEUTRAL, 0.8F, 1.3F);
        }

        @Nullable
        private LivingEntity findWounded() {
            LivingEntity worst = null;
            // The threshold starts at 0.75 and tightens to each lower ratio found. With friends at
            // 0.6 and 0.4, the 0.4 one wins; exactly 0.75 never qualifies, and on ties the first
            // one found is kept.
            float ratio = 0.75F;
            // Itself and friends within 12 blocks.
            for (LivingEntity e : mob.level().getEntitiesOfClass(LivingEntity.class, mob.getBoundingBox().inflate(12),
                    candidate -> candidate.isAlive() && (candidate == mob || friend.test(candidate)))) {
                float r = e.getHealth() / e.getMaxHealth();
                if (r < ratio) {
                    ratio = r;
                    worst = e;
                }
            }
            return worst;
        }
    }

    /**
     * Casts a spell at its target from range: closes in when out of range or sight, backs away when
     * closer than 5 blocks, otherwise holds ground, and casts on a cooldown unless silenced.
     */
    public static class Cast extends Goal {
        private final PathfinderMob mob;
        private final SpellProjectile.Kind kind;
        private final float damage;
        private final int cooldown;
        private final BooleanSupplier enabled;
        private int wait;

        public Cast(PathfinderMob mob, SpellProjectile.Kind kind, float damage, int cooldown, BooleanSupplier enabled) {
            this.mob = mob;
            this.kind = kind;
            this.damage = damage;
            this.cooldown = cooldown;
            this.enabled = enabled;
            // MOVE and LOOK are claimed because tick steers and aims the mob.
            this.setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = mob.getTarget();
            // With no canContinueToUse override, the same test decides whether the goal keeps
            // running.
            return enabled.getAsBoolean() && t != null && t.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every game tick makes the cooldown count real ticks and keeps spacing
            // responsive.
            return true;
        }

        @Override
        public void stop() {
            mob.getNavigation().stop();
        }

        @Override
        public void tick() {
            // The cooldown drains every tick, whether or not the mob can cast.
            if (wait > 0) {
                wait--;
            }
            LivingEntity t = mob.getTarget();
            if (t == null) {
                return;
            }
            mob.getLookControl().setLookAt(t, 30, 30);
            // Squared distance against 14², 5² and 20², that is 196, 25 and 400.
            double dist = mob.distanceToSqr(t);
            boolean sees = mob.getSensing().hasLineOfSight(t);

            // Range work: keep a spell's distance rather than closing to melee.
            if (dist > 14 * 14 || !sees) {
                mob.getNavigation().moveTo(t, 1.1); // back to LOS / in range
            } else if (dist < 5 * 5) {
                // back away from a close target
                Vec3 away = mob.position().subtract(t.position()).normalize().scale(5);
                // Aims at a point 5 blocks straight away from the target horizontally at the mob's
                // own height. If both stand at the same position, the normalized vector is zero
                // and the destination is the mob's own spot.
                mob.getNavigation().moveTo(mob.getX() + away.x, mob.getY(), mob.getZ() + away.z, 1.15);
            } else {
                // Between 5 and 14 blocks with sight, the mob stops moving.
                mob.getNavigation().stop(); // hold ground, cast
            }

            // Cast when ready, in range, and not silenced.
            if (wait <= 0 && sees && dist < 20 * 20 && !mob.hasEffect(ModEffects.ARCANE_SILENCE)) {
                // Cast range (20) exceeds hold range (14), so the mob can fire while still closing
                // in.
                wait = cooldown;
                // Scale damage by 3% per mob level above 1.
                float lvl = mob.getData(ModAttachments.MOB_DATA).isAssigned() ? mob.getData(ModAttachments.MOB_DATA).getLevel() : 1f;
                // Unnormalized vector from the mob's eyes to the centre of the target's bounding
                // box.
                Vec3 dir = t.getBoundingBox().getCenter().subtract(mob.getEyePosition());
                SpellProjectile.shoot(mob, kind, damage * (1f + (lvl - 1f) * 0.03f), dir, 1.2F, t);
                mob.swing(InteractionHand.MAIN_HAND);
                mob.level().playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                        SoundEvents.EVOKER_CAST_SPELL, SoundSource.NEUTRAL, 0.6F, 1.4F);
            }
        }
    }
}
