/*
 * Gives the listed villager mob types a goal that sends them to be healed once they are hurt and
 * out of combat. The join handler adds SeekHealing to each such mob on the server. Every 40 ticks
 * the goal looks for the nearest kin priest. Failing that, it looks for a kin scroll seller, then
 * a kin potion seller, and walks to the one it found. A merchant heals the mob on arrival. Near a
 * priest the mob only waits. When the goal ends it stores a cooldown time in the mob's persistent
 * data, and the next search waits for that time.
 */
package com.zalvoro.entity;

import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.human.HumanCommonerEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.rpg.Passives;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.Set;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;

/**
 * Wounded villagers seek healing: first the nearest priest of their own kind
 * (per {@link VillageFolk}), falling back to a kin shopkeeper: an arcanist
 * (scroll) or, failing that, an alchemist (potion). Driven by a Goal.
 */
public final class VillageHealing {
    private VillageHealing() {}

    /**
     * The goal starts only below this fraction of max health, so a mob with 20 max health
     * qualifies below 12.
     */
    public static final float WOUNDED = 0.6F;
    /**
     * The goal keeps running until health reaches this fraction; with 20 max health that is 18.
     */
    public static final float HEALED = 0.9F;
    public static final float SCROLL_HEAL = 0.6F;   // fraction of max HP restored by a purchase
    private static final Set<MerchantType> SCROLL_SELLERS =
            Set.of(MerchantType.ARCANIST, MerchantType.ELF_ARCANIST);
    private static final Set<MerchantType> POTION_SELLERS =
            Set.of(MerchantType.ALCHEMIST, MerchantType.ELF_ALCHEMIST, MerchantType.DWARF_ALCHEMIST);
    /**
     * A mob counts as calm once more than this many ticks have passed since a mob last hurt it.
     */
    public static final int CALM = 200;             // out of combat this many ticks
    public static final int COOLDOWN = 2400;        // ticks between healing trips
    /**
     * Ranges are added to every side of the mob's bounding box, so the search area is a box, not a
     * sphere.
     */
    public static final int HEALER_RANGE = 48;
    public static final int SHOP_RANGE = 64;

    /**
     * This key stores the game time at which the next trip may start. A mob without it reads 0 and
     * has no cooldown.
     */
    private static final String COOLDOWN_TAG = "zalvoro.healCooldown";

    private static boolean villager(PathfinderMob mob) {
        return mob instanceof HumanGuardEntity || mob instanceof HumanCommonerEntity
                || mob instanceof DwarfEntity || mob instanceof ElfEntity
                || mob instanceof LizardmanEntity || mob instanceof LycanthropeEntity
                || mob instanceof TribesmanEntity;
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        // Goals are added only on the server side, so client copies of the entity never run the
        // search.
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof PathfinderMob mob)) return;
        if (!villager(mob)) return;
        mob.goalSelector.addGoal(3, new SeekHealing(mob));
    }

    private static boolean healer(LivingEntity e) { return Passives.cls(e) == RpgClass.PRIEST; }
    /**
     * A mob is approachable only when it has no target, has gone CALM ticks unhurt by a mob, and
     * AllyUtil reports no controller id.
     */
    private static boolean approachable(PathfinderMob mob) {
        return mob.getTarget() == null && mob.tickCount - mob.getLastHurtByMobTimestamp() > CALM
                && AllyUtil.controllerId(mob) == null;
    }

    /** Wounded and out of combat: walk to the same-kind healing, then wait to be healed. */
    static final class SeekHealing extends Goal {
        private final PathfinderMob mob;
        @Nullable private LivingEntity helper;   // a kin-healer, or (if shop) a merchant
        private boolean shop;                    // helper is a merchant, not a kin-healer
        private int time;
        private int check;

        SeekHealing(PathfinderMob mob) {
            this.mob = mob;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            // The counter is reset before the other checks, so a failed scan still waits another
            // 40 ticks.
            if (++check < 40) return false;          // scan only every 40 ticks
            check = 0;
            if (!mob.isAlive() || mob.getHealth() >= mob.getMaxHealth() * WOUNDED || !approachable(mob)) return false;
            if (healer(mob)) return false;           // healers don't seek healing
            // The cooldown time was written by stop, so each finished or aborted trip blocks new
            // ones for COOLDOWN ticks.
            if (mob.level().getGameTime() < mob.getPersistentData().getLong(COOLDOWN_TAG)) return false;
            helper = nearest(HEALER_RANGE, e -> e != mob && healer(e) && VillageFolk.kin(mob, e));
            // The shop flag is fixed here and later picks the reach distance in tick and whether
            // arrival triggers a purchase.
            shop = (helper == null);                 // no same-kind healer -> the shop
            if (shop) {
                // Scroll sellers are preferred, and potion sellers are searched only when no kin
                // scroll seller is in range.
                helper = nearest(SHOP_RANGE, e -> e instanceof com.zalvoro.merchant.MerchantEntity m
                        && SCROLL_SELLERS.contains(m.getMerchantType()) && VillageFolk.kin(mob, e));
                if (helper == null) helper = nearest(SHOP_RANGE, e -> e instanceof com.zalvoro.merchant.MerchantEntity m
                        && POTION_SELLERS.contains(m.getMerchantType()) && VillageFolk.kin(mob, e));
            }
            return helper != null;
        }

        @Nullable
        private LivingEntity nearest(int r, Predicate<LivingEntity> test) {
            // Finds every living entity in the inflated box that passes the test, then returns the
            // closest by squared distance, or null if none does.
            return mob.level().getEntitiesOfClass(LivingEntity.class,
                    mob.getBoundingBox().inflate(r),
                    e -> e.isAlive() && test.test(e)).stream()
                    .min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        }

        @Override
        public void start() { time = 0; }

        @Override
        public boolean canContinueToUse() {
            // The trip ends when the helper dies, the mob is drawn into combat, health reaches
            // HEALED, or 600 ticks pass.
            return helper != null && helper.isAlive() && approachable(mob)
                    && mob.getHealth() < mob.getMaxHealth() * HEALED && time < 600;
        }

        @Override
        public void tick() {
            time++;
            if (helper == null) return;
            mob.getLookControl().setLookAt(helper, 30.0F, 30.0F);
            // Distances are compared squared, so a shop counts as reached within 6.25 and a priest
            // within 36.
            double reach = shop ? 2.5 : 6.0;
            if (mob.distanceToSqr(helper) > reach * reach) {
                // Paths are re-requested on ticks 1, 11, 21 and so on, so a moving helper is
                // followed without a new path every tick.
                if (time % 10 == 1) mob.getNavigation().moveTo(helper, 0.8);
                return;
            }
            mob.getNavigation().stop();
            if (shop) {
                buyScroll();   // arrived at the merchant -> purchase healing
                // Clearing the helper makes canContinueToUse fail, so the goal stops after a
                // single purchase and stop sets the cooldown.
                helper = null;
            }
            // with a kin-healer we just hold until healed (goal ends at HEALED)
        }

        /** At a shop, buy healing: instant heal, regeneration, and a scroll or potion flourish. */
        private void buyScroll() {
            // Particles and positioned sounds need a ServerLevel, so nothing happens on a client
            // level.
            if (!(mob.level() instanceof ServerLevel level) || helper == null) return;
            boolean scroll = helper instanceof com.zalvoro.merchant.MerchantEntity m
                    && SCROLL_SELLERS.contains(m.getMerchantType());
            helper.playSound(SoundEvents.VILLAGER_TRADE, 0.8F, 1.0F);
            mob.heal(mob.getMaxHealth() * SCROLL_HEAL);
            // Regeneration at amplifier 1, which is level II, runs for 200 ticks on top of the
            // instant heal.
            mob.addEffect(new MobEffectInstance(MobEffects.REGENERATION, 200, 1));
            if (scroll) {
                level.sendParticles(ParticleTypes.ENCHANT, mob.getX(), mob.getY(1.0), mob.getZ(),
                        30, 0.4, 0.5, 0.4, 0.6);   // enchanting particles for a scroll purchase
                level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                        SoundEvents.ENCHANTMENT_TABLE_USE, SoundSource.NEUTRAL, 0.7F, 1.2F);
            } else {
                level.playSound(null, mob.getX(), mob.getY(), mob.getZ(),
                        SoundEvents.GENERIC_DRINK, SoundSource.NEUTRAL, 0.7F, 1.0F);
            }
            level.sendParticles(ParticleTypes.HEART, mob.getX(), mob.getY() + mob.getBbHeight(), mob.getZ(),
                    5, 0.3, 0.3, 0.3, 0.0);
        }

        @Override
        public void stop() {
            // This runs however the goal ends. A trip stopped at game time 10000 allows the next
            // one at 12400.
            mob.getPersistentData().putLong(COOLDOWN_TAG, mob.level().getGameTime() + COOLDOWN);
            helper = null;
            mob.getNavigation().stop();
        }
    }
}
