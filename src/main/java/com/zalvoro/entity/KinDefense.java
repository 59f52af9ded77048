package com.zalvoro.entity;

import com.zalvoro.combat.CreatureRace;
import com.zalvoro.monster.TrollEntity;
import com.zalvoro.rpg.Race;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.phys.AABB;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Witness kin defense: when a mob is harmed, the wild kin nearby
 * come to fight its attacker.
 *
 * <ul>
 *   <li>Scope is kind-aware: a creature with a race ({@link CreatureRace}) is
 *       defended by creatures of the same race; modded creatures without a
 *       race defend their own EntityType — a troll only by trolls.</li>
 *   <li>Only WILD mobs defend: a mob with an owner (summon, pet,
 *       tamed animal) obeys its master and its own targeting and is
 *       never redirected by this system.</li>
 * </ul>
 */
public final class KinDefense {

    private KinDefense() {
    }

    /** Search radius around the endangered mob. */
    public static final double RADIUS = 16.0;

    /** Vertical search range. */
    public static final double HEIGHT = 8.0;

    /** Cooldown per defended creature, so an AoE does not scan on every hit. */
    public static final int CALL_COOLDOWN = 10;
    /**
     * Weak keys keep removed mobs from being held in memory by this map.
     */
    private static final Map<Mob, Long> LAST_CALL = new WeakHashMap<>();

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        if (!(event.getEntity() instanceof Mob victim)) {
            return;
        }
        // Hits that were fully absorbed do not call for help.
        if (victim.level().isClientSide || event.getNewDamage() <= 0) {
            return;
        }
        if (!(event.getSource().getEntity() instanceof LivingEntity attacker)
                || attacker == victim || !attacker.isAlive()) {
            return;
        }
        callKin(victim, attacker);
    }

    /** Invokes the kin; returns how many responded. */
    public static int callKin(Mob victim, LivingEntity attacker) {
        // The victim itself must be wild. An owned victim never rallies wild kin.
        if (!wild(victim) || victim.isAlliedTo(attacker)) {
            return 0;
        }
        // A mob beating its own kind cannot call for help.
        if (attacker instanceof Mob mate && kin(victim, mate)) {
            return 0;
        }

        long now = victim.level().getGameTime();
        Long last = LAST_CALL.get(victim);
        // The check now >= last treats a game time earlier than the stored one as an expired
        // cooldown, so a stored time never blocks calls indefinitely.
        if (last != null && now - last < CALL_COOLDOWN && now >= last) {
            return 0;
        }
        // Stored before the scan, so the cooldown applies even when no kin responds.
        LAST_CALL.put(victim, now);

        // Example: inflating by 16/8/16 around a 0.6-wide mob gives a box about 32.6 blocks across
        // and 16 blocks tall plus the mob's height.
        AABB box = victim.getBoundingBox().inflate(RADIUS, HEIGHT, RADIUS);
        int called = 0;
        for (Mob kinMob : victim.level().getEntitiesOfClass(Mob.class, box,
                m -> m != victim && m.isAlive() && kin(victim, m))) {
            if (!wild(kinMob) || !canDefend(kinMob) || kinMob == attacker) {
                continue;
            }
            LivingEntity current = kinMob.getTarget();
            // A mob with a living target is never pulled off it.
            if (current != null && current.isAlive()) {
                continue; // already fighting something
            }
            // These checks respect each defender's own allegiances and type restrictions.
            if (kinMob.isAlliedTo(attacker) || !kinMob.canAttackType(attacker.getType())
                    || !kinMob.canAttack(attacker)) {
                continue;
            }
            kinMob.setTarget(attacker);
            called++;
        }
        return called;
    }

    /**
     * Do two creatures "belong together"? Race match if either has one
     * (and both hostile or both not), otherwise identical family
     * among this mod's creatures.
     */
    public static boolean kin(LivingEntity first, LivingEntity second) {
        Race raceFirst = CreatureRace.of(first);
        Race raceSecond = CreatureRace.of(second);
        // Once either side has a race, race decides alone; a raceless mob never matches a raced
        // one.
        if (raceFirst != null || raceSecond != null) {
            // Same race, and both hostile or both not.
            return raceFirst == raceSecond
                    && (first instanceof Enemy) == (second instanceof Enemy);
        }
        // Modded creatures without a race belong to their own EntityType —
        // a troll does not defend anything but a troll.
        if (fromMod(first) && fromMod(second)) {
            return family(first) == family(second);
        }
        return false;
    }

    /** All troll types count as one family. */
    private static Object family(LivingEntity e) {
        return e instanceof TrollEntity ? TrollEntity.class : e.getType();
    }

    /** Is the creature's type registered by this mod? */
    private static boolean fromMod(LivingEntity e) {
        // Vanilla and other mods' creatures without a race are never kin to anything.
        return "zalvoro".equals(BuiltInRegistries.ENTITY_TYPE
                .getKey(e.getType()).getNamespace());
    }

    /** Only WILD mobs defend: no owner (summon, pet, tamed animal) and no beast mark. */
    public static boolean wild(Mob m) {
        if (m instanceof IOwnedMinion minion && minion.getOwnerUUID() != null) {
            return false;
        }
        if (m instanceof OwnableEntity owned
                && owned.getOwnerUUID() != null) {
            return false; // tamed: obeys its master
        }
        // Mobs with this persistent-data key do not defend.
        return !m.getPersistentData().contains("ogr_beast_until");
    }

    /** Does the creature fight in the first place? No NPCs, noncombatants or unarmed non-shooters. */
    public static boolean canDefend(Mob m) {
        if (m instanceof CustomNpcEntity) {
            return false;
        }
        // A declared noncombatant is kin but never joins the fight.
        if (m instanceof Noncombatant n && n.noncombatant()) {
            return false;
        }
        // Vanilla neutral creatures do not join in; modded neutral mobs may defend.
        if (m instanceof NeutralMob && !fromMod(m)) {
            return false;
        }
        // A mob needs a melee damage attribute or the ability to shoot.
        return m.getAttribute(Attributes.ATTACK_DAMAGE) != null || m instanceof RangedAttackMob;
    }
}
