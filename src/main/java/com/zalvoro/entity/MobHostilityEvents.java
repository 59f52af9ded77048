package com.zalvoro.entity;

import com.zalvoro.combat.CreatureRace;
import com.zalvoro.compat.VillageCompat;
import com.zalvoro.dwarf.DwarfEntity;
import com.zalvoro.elf.ElfEntity;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.human.VillageChiefEntity;
import com.zalvoro.lizard.LizardmanEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.monster.BruteKin;
import com.zalvoro.monster.InsectoidEntity;
import com.zalvoro.monster.TalpianEntity;
import com.zalvoro.registry.ModTags;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.UndeadNeutrality;
import com.zalvoro.tribe.TribeMember;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Witch;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.raid.Raider;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;

/**
 * Targeting rules between mobs: guards defend villagers, wild wolves
 * defend their pack, undead keep their truces, and wild hostiles prefer
 * a nearer player-controlled creature over the player.
 */
public final class MobHostilityEvents {
    private MobHostilityEvents() {}

    /** radius in which wolves answer a packmate's attacker */
    public static final double PACK_RADIUS = 16.0;

    /**
     * Whether a mob is a wild creature the village defenders should attack
     *
     * @return  true if the mob is a wild minion or wild beast
     */
    public static boolean threatensVillage(LivingEntity e) {
        if (e instanceof RacialMinionEntity minion) {
            return minion.isWild();
        }
        if (e instanceof BeastEntity beast) {
            return beast.isWild();
        }
        return false;
    }

    /** radius searched for a player-controlled creature nearer than the player */
    public static final double NEAREST_RADIUS = 12.0;

    /**
     * Adds targeting goals on join: golems and guards hunt wild creatures,
     * vanilla zombies and skeletons hunt their prey, and raiders other than
     * witches hunt raid prey.
     */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide()) {
            return;
        }

        // Golems take priority 3 and never need sight (third argument false), so they attack wild
        // minions and beasts through walls within the goal's follow range.
        if (event.getEntity() instanceof IronGolem golem) {
            golem.targetSelector.addGoal(3,
                    new NearestAttackableTargetGoal<>(golem, Mob.class, 5,
                            false, false, MobHostilityEvents::threatensVillage));
        } else if (event.getEntity() instanceof PathfinderMob guard
                && (guard instanceof HumanGuardEntity
                || guard instanceof LizardmanEntity
                || guard instanceof DwarfEntity
                || guard instanceof ElfEntity
                || guard instanceof LycanthropeEntity)) {
            // Guards use priority 2 and require line of sight; the 5 is the reciprocal chance per
            // tick check, so roughly one scan in five ticks.
            guard.targetSelector.addGoal(2,
                    new NearestAttackableTargetGoal<>(guard, Mob.class, 5,
                            true, false, MobHostilityEvents::threatensVillage));
        } else if (event.getEntity() instanceof Zombie zombie
                && !(zombie instanceof ZombifiedPiglin)
                && "minecraft".equals(BuiltInRegistries.ENTITY_TYPE
                .getKey(zombie.getType()).getNamespace())) {
            zombie.targetSelector.addGoal(6,
                    new NearestAttackableTargetGoal<>(zombie,
                            LivingEntity.class, 10, true, false,
                            e -> UndeadHostility.isPrey(zombie, e)));
        } else if (event.getEntity() instanceof AbstractSkeleton skeleton
                && "minecraft".equals(BuiltInRegistries.ENTITY_TYPE
                .getKey(skeleton.getType()).getNamespace())) {
            skeleton.targetSelector.addGoal(6,
                    new NearestAttackableTargetGoal<>(skeleton,
                            LivingEntity.class, 10, true, false,
                            e -> UndeadHostility.isPrey(skeleton, e)));
        } else if (event.getEntity() instanceof Raider raider
                && !(raider instanceof Witch)) {
            raider.targetSelector.addGoal(3,
                    new NearestAttackableTargetGoal<>(raider,
                            LivingEntity.class, 10, true, false,
                            MobHostilityEvents::raidPrey));
        }
    }

    /**
     * Raider prey: civilized folk, merchants, tribe members, elves,
     * lycanthropes, talpians, insectoids, brutes and arachnoid or insectoid
     * races. Players, invulnerable mobs and owned minions are excluded.
     *
     * @return  true if raiders should target the entity
     */
    public static boolean raidPrey(LivingEntity e) {
        // Dead, invulnerable and player entities are rejected before any race test, so a player
        // never becomes raid prey even if tagged civilized.
        if (!e.isAlive()
                || e instanceof Player
                || e.isInvulnerable()) {
            return false;
        }
        // An owned minion is spared whatever its race; an unowned one falls through to the race
        // checks below.
        if (e instanceof IOwnedMinion minion
                && minion.getOwnerUUID() != null) {
            return false;
        }

        if (ModTags.isCivilized(e)
                || e instanceof MerchantEntity
                || e instanceof TribeMember
                || e instanceof ElfEntity
                || e instanceof LycanthropeEntity
                || e instanceof TalpianEntity
                || e instanceof InsectoidEntity
                || BruteKin.brute(e)) {
            return true;
        }
        // Checked last, so creatures whose race is arachnoid or insectoid but which match none of
        // the types above still count as prey.
        Race race = CreatureRace.of(e);
        return race == Race.ARACHNOID || race == Race.INSECTOID;
    }

    /** anything the guards count as part of the village */
    public static boolean isVillager(LivingEntity e) {
        return e instanceof MerchantEntity || ModTags.isCivilized(e);
    }

    /** the village's defenders; elves and lycanthropes only if combatants */
    public static boolean isGuard(LivingEntity e) {
        return e instanceof HumanGuardEntity
                || e instanceof LizardmanEntity
                || e instanceof DwarfEntity
                || e instanceof IronGolem
                || e instanceof VillageChiefEntity
                || VillageCompat.isGvGuard(e)
                || (e instanceof ElfEntity elf && !elf.noncombatant())
                || (e instanceof LycanthropeEntity wolf
                && !wolf.noncombatant());
    }

    /** radius in which guards answer a hurt villager */
    private static final double VILLAGE_RADIUS = 32.0;

    /**
     * When a villager is hurt, nearby guards turn on the attacker, unless
     * the attacker is a villager, a creative or spectator player, or an
     * ally of the guard.
     */
    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        LivingEntity victim = event.getEntity();
        // Zero or negative damage after reductions does not call the guards, so fully blocked hits
        // cause no response.
        if (victim.level().isClientSide
                || event.getNewDamage() <= 0
                || !isVillager(victim)) {
            return;
        }

        // Environmental damage with no living source, self-damage and villager-on-villager hits
        // are ignored.
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == victim || isVillager(attacker)) {
            return;
        }
        if (attacker instanceof Player player
                && (player.isCreative() || player.isSpectator())) {
            return;
        }

        // The filter excludes the victim itself, because a guard that is also civilized could be
        // both victim and guard.
        for (Mob guard : victim.level().getEntitiesOfClass(
                Mob.class, victim.getBoundingBox().inflate(VILLAGE_RADIUS),
                g -> g != victim
                        && g.isAlive()
                        && isGuard(g)
                        && !g.isAlliedTo(attacker)
                        && !AllyUtil.isAlly(g, attacker))) {
            LivingEntity current = guard.getTarget();
            // keep the current target unless it is more than 8 blocks further than the attacker
            if (current == null
                    || !current.isAlive()
                    || guard.distanceToSqr(current)
                    > guard.distanceToSqr(attacker) + 8 * 8) {
                guard.setTarget(attacker);
            }
        }
    }

    /** when a wild wolf is hurt, the pack turns on the attacker */
    @SubscribeEvent
    public static void onWolfHurt(LivingDamageEvent.Post event) {
        // Reacts only to damage that got through, as onDamaged does.
        if (event.getNewDamage() > 0) {
            alertPack(event.getEntity(), event.getSource());
        }
    }

    /** and likewise when one dies */
    @SubscribeEvent
    public static void onWolfDeath(LivingDeathEvent event) {
        // Death is handled separately since the killing blow may not be followed by a damage event
        // the pack can react to.
        alertPack(event.getEntity(), event.getSource());
    }

    /**
     * Only untamed wolves summon help, and only untamed wolves answer.
     */
    private static void alertPack(LivingEntity victim, DamageSource source) {
        if (!(victim instanceof Wolf wolf)
                || wolf.isTame()
                || wolf.level().isClientSide) {
            return;
        }

        // Wolf-on-wolf fights never draw in the pack, and a dead attacker is not targeted.
        if (!(source.getEntity() instanceof LivingEntity attacker)
                || attacker instanceof Wolf
                || !attacker.isAlive()) {
            return;
        }
        if (attacker instanceof Player player
                && (player.isCreative() || player.isSpectator())) {
            return;
        }

        // The vertical range is half the horizontal one: 16 blocks sideways but only 8 up or down.
        for (Wolf pack : wolf.level().getEntitiesOfClass(
                Wolf.class, wolf.getBoundingBox().inflate(PACK_RADIUS,
                        PACK_RADIUS / 2, PACK_RADIUS),
                w -> w != wolf && w.isAlive() && !w.isTame())) {
            // Wolves already fighting a living target keep it; only idle ones join.
            if (pack.getTarget() == null || !pack.getTarget().isAlive()) {
                pack.setTarget(attacker);
                // Persistent anger keeps the wolf hostile after losing sight, not only while the
                // target is set.
                pack.setPersistentAngerTarget(attacker.getUUID());
                pack.startPersistentAngerTimer();
            }
        }
    }

    /** a hostile or wild mob that no one controls */
    private static boolean wildHostile(Mob mob) {
        // Anything with a controller is excluded, so tamed or commanded hostiles are never
        // redirected.
        return (mob instanceof Enemy
                || (mob instanceof BeastEntity beast && beast.isWild()))
                && AllyUtil.controllerId(mob) == null;
    }

    /** a living non-player controlled by an online player and not allied to the mob */
    private static boolean playerSide(Mob mob, LivingEntity e) {
        if (e instanceof Player || !e.isAlive()) {
            return false;
        }
        UUID controller = AllyUtil.controllerId(e);
        // A controller who is offline or in another level does not count, so their creatures are
        // not preferred over the player.
        return controller != null
                && e.level().getPlayerByUUID(controller) != null
                && !AllyUtil.isAlly(mob, e);
    }

    /**
     * The closest visible player-controlled creature that is nearer to the
     * mob than the player
     *
     * @return  that creature, or null if there is none
     */
    @Nullable
    private static LivingEntity nearerThan(Mob mob, Player player) {
        // Starting from the player's distance means only strictly nearer creatures can win; null
        // means keep the player.
        double best = mob.distanceToSqr(player);
        LivingEntity nearest = null;
        for (LivingEntity e : mob.level().getEntitiesOfClass(
                LivingEntity.class,
                mob.getBoundingBox().inflate(NEAREST_RADIUS),
                e -> playerSide(mob, e))) {
            double d = mob.distanceToSqr(e);
            if (d < best && mob.getSensing().hasLineOfSight(e)) {
                best = d;
                nearest = e;
            }
        }
        return nearest;
    }

    /**
     * Cancels targeting under an undead truce, and between undead and
     * spared targets or imps unless the target hurt the mob last
     */
    @SubscribeEvent
    public static void onUndeadTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || mob.level().isClientSide) {
            return;
        }
        LivingEntity target = event.getNewAboutToBeSetTarget();
        if (target == null) {
            return;
        }

        // A truce cancels outright, even when the target was the last attacker.
        if (UndeadHostility.truce(mob, target)) {
            event.setCanceled(true);
            return;
        }

        // undead targeting a spared entity; a summoned undead may still target an imp
        boolean undeadOnSpared = UndeadHostility.spared(target)
                && mob.getType().is(EntityTypeTags.UNDEAD)
                && !(UndeadHostility.isImp(target)
                && UndeadNeutrality.summoned(mob));
        // an imp targeting undead that isn't summoned
        boolean impOnUndead = UndeadHostility.isImp(mob)
                && target.getType().is(EntityTypeTags.UNDEAD)
                && !UndeadNeutrality.summoned(target);
        if (!undeadOnSpared && !impOnUndead) {
            return;
        }
        // Retaliation is still allowed: the target stands only if it was the last mob to hurt this
        // one.
        if (mob.getLastHurtByMob() != target) {
            event.setCanceled(true);
        }
    }

    /** cancels damage between entities under a truce */
    @SubscribeEvent
    public static void onTruceDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide
                || !(event.getSource().getEntity()
                instanceof LivingEntity attacker)) {
            return;
        }
        if (UndeadHostility.truce(attacker, victim)) {
            event.setCanceled(true);
        }
    }

    /**
     * When a wild hostile targets a player, redirect it to a nearer
     * player-controlled creature if one is in sight.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob mob)
                || mob.level().isClientSide
                || !(event.getNewAboutToBeSetTarget()
                instanceof Player player)
                || !wildHostile(mob)) {
            return;
        }

        // Only changes the incoming target; the player remains the target if nothing nearer is in
        // sight.
        LivingEntity nearer = nearerThan(mob, player);
        if (nearer != null) {
            event.setNewAboutToBeSetTarget(nearer);
        }
    }

    /**
     * Every 40 ticks, a wild hostile already targeting a player switches to
     * a nearer player-controlled creature if one is in sight.
     */
    @SubscribeEvent
    public static void onTick(EntityTickEvent.Post event) {
        if (!(event.getEntity() instanceof Mob mob)
                || mob.tickCount % 40 != 17
                || mob.level().isClientSide) {
            return;
        }
        if (mob.getTarget() instanceof Player player
                && player.isAlive()
                && wildHostile(mob)) {
            LivingEntity nearer = nearerThan(mob, player);
            if (nearer != null) {
                mob.setTarget(nearer);
            }
        }
    }
}
