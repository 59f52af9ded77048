package com.zalvoro.entity;

import com.zalvoro.cemetery.Zurrernorn;
import com.zalvoro.guild.ConquestDecrees;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.magic.MindControl;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.rpg.ClassFighters;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;

/**
 * Shared ally and enemy tests.
 *
 * Minions, raised allies and other owned creatures answer to a controller,
 * and controllers in the same guild are allies too.
 */
public final class AllyUtil {

    private AllyUtil() {}

    /**
     * The controller behind 'e', or null when it answers to no one: a player
     * itself, a raised ally's owner, a cult, a minion's or ownable entity's
     * owner, or the dominator of a mind-controlled mob.
     */
    @Nullable
    public static UUID controllerId(@Nullable Entity e) {
        // The order sets precedence: a player is its own controller, then raised-ally owner, cult,
        // minion owner, ownable owner, and last any mind-control dominator.
        if (e instanceof Player p) return p.getUUID();
        UUID raised = RaisedAllies.ownerOf(e);
        if (raised != null) return raised;
        UUID cult = Zurrernorn.cultOf(e);
        if (cult != null) return cult;
        if (e instanceof IOwnedMinion m && m.getOwnerUUID() != null) return m.getOwnerUUID();
        // A minion or ownable entity without an owner falls through to the mind-control check
        // instead of returning null.
        if (e instanceof OwnableEntity o && o.getOwnerUUID() != null) {
            return o.getOwnerUUID();
        }
        return MindControl.dominator(e);
    }

    /**
     * May 'self' attack 'target' on its own? Only monsters and wild imps that
     * are not allies; undead are skipped when self is owned or undead itself.
     */
    public static boolean autoTarget(Entity self, LivingEntity target) {
        boolean monster = target instanceof Enemy
                || (target instanceof RacialMinionEntity imp && UndeadHostility.isImp(imp) && imp.isWild());
        // Allies are excluded first, so an allied monster is never auto-targeted.
        if (!monster || isAlly(self, target)) return false;
        boolean owned = self instanceof IOwnedMinion m && m.getOwnerUUID() != null;
        // Undead targets are skipped when self has an owner or is undead itself.
        if (UndeadHostility.isUndead(target)
                && (owned || (self instanceof LivingEntity l && UndeadHostility.isUndead(l)))) {
            return false;
        }
        return true;
    }

    /**
     * Whether 'a' and 'b' are on the same side.
     */
    public static boolean isAlly(@Nullable Entity a, @Nullable Entity b) {
        if (a == null || b == null) return false;
        if (a == b) return true;
        // a Great Tomb projection answers to its master: a class-fighter master
        // uses his class rule, anyone else the master's own ally test
        if (GreatTombMagic.isProxy(a) && a instanceof LivingEntity la) {
            LivingEntity master = GreatTombMagic.actor(la);
            // When the projection resolves to itself, the test falls through to the normal rules
            // below.
            if (master != la) {
                return ClassFighters.hasClass(master)
                        ? ClassFighters.friendly(master, b)
                        : isAlly(master, b);
            }
        }
        // minions of a class-fighter mob: same master, or the master himself, or his class friends.
        // Checked before the controller test.
        LivingEntity ma = mobMaster(a);
        LivingEntity mb = mobMaster(b);
        // When a has a class-fighter master, this branch gives the final answer; guild and
        // controller tests never run for it.
        if (ma != null) {
            return b == ma || mb == ma || ClassFighters.friendly(ma, b);
        }
        // Symmetric case for b only; the check of whether b's master is friendly to a mirrors the
        // branch above.
        if (mb != null) return a == mb || ClassFighters.friendly(mb, a);
        if (a.level() instanceof ServerLevel sl
                && ConquestDecrees.allied(sl, a, b)) return true;
        UUID ca = controllerId(a);
        UUID cb = controllerId(b);
        // Entities that answer to no one are allies of nothing except themselves.
        if (ca == null || cb == null) return false;
        if (ca.equals(cb)) return true;
        // Guild data is server-side, so on a client differing controllers are never allies.
        if (a.level() instanceof ServerLevel level) {
            return GuildSavedData.get(level.getServer()).sameGuild(ca, cb);
        }
        return false;
    }

    /**
     * The owner of minion 'e' when that owner is a class-fighter mob other
     * than 'e' itself, else null.
     */
    @Nullable
    private static LivingEntity mobMaster(Entity e) {
        if (e instanceof IOwnedMinion m && m.getOwnerUUID() != null
                && e.level() instanceof ServerLevel level) {
            Entity owner = level.getEntity(m.getOwnerUUID());
            // The owner != e check avoids treating a minion as its own master.
            if (owner instanceof Mob mob && owner != e && ClassFighters.hasClass(mob)) {
                return mob;
            }
        }
        return null;
    }

    /** whether a player {@code attacker} hits a non-player, non-summoned creature he controls himself */
    public static boolean ownerStrikes(@Nullable Entity attacker, @Nullable Entity victim) {
        if (!(attacker instanceof Player p)) return false;
        if (victim == null || victim instanceof Player) return false;
        // A projection striking is never treated as an owner strike.
        if (GreatTombMagic.isProxy(attacker)) return false;
        // Summons stay protected even from their own controller.
        if (summon(victim)) return false;
        return p.getUUID().equals(controllerId(victim));
    }

    /**
     * Summons: owned minions (but not NPC companions) and class summons.
     */
    private static boolean summon(Entity e) {
        return (e instanceof IOwnedMinion && !(e instanceof CustomNpcEntity))
                || ClassSummons.isSummoned(e);
    }

    /**
     * Whether 'victim' is protected from 'attacker': allies are, unless the
     * attacker is a player striking his own controlled creature.
     */
    public static boolean shielded(@Nullable Entity victim, @Nullable Entity attacker) {
        // Lets a player hurt his own controlled non-summon creature while everyone else's allies
        // stay protected.
        return isAlly(victim, attacker) && !ownerStrikes(attacker, victim);
    }

    /**
     * Whether 'target' is a living enemy of 'caster': never the caster, never
     * a creative or spectator player, and not an ally unless the owner strikes it.
     */
    public static boolean isEnemy(LivingEntity caster, Entity target) {
        if (!(target instanceof LivingEntity living)) return false;
        if (!living.isAlive() || living == caster) return false;
        if (living instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        // Checked before the ally test, so a projection spares its master or doppelgangers even
        // when they are not allies.
        if (sparedByProxy(caster, living)) return false;
        // An ally still counts as an enemy when the caster is a player striking a creature he
        // controls.
        return !isAlly(caster, living) || ownerStrikes(caster, living);
    }

    /**
     * A Great Tomb projection spares its master, and when the master is a
     * doppelganger, also every doppelganger and doppelganger host.
     */
    private static boolean sparedByProxy(LivingEntity caster, LivingEntity target) {
        if (!GreatTombMagic.isProxy(caster)) return false;
        LivingEntity master = GreatTombMagic.actor(caster);
        if (target == master) return true;
        return master instanceof DoppelgangerEntity
                && (target instanceof DoppelgangerEntity
                    || target.getType().is(DoppelgangerEntity.HOSTS));
    }

    /** an enemy that is not a creature the caster controls himself */
    public static boolean isFoe(LivingEntity caster, Entity target) {
        // Removes the owner-strike exception that isEnemy allows, so a player's own creatures are
        // never foes.
        return isEnemy(caster, target) && !ownerStrikes(caster, target);
    }

    /** targeting rule for area effects; the same as {@link #isEnemy} */
    public static boolean isAreaEnemy(LivingEntity caster, Entity target) {
        return isEnemy(caster, target);
    }

    /**
     * The player behind 'e': the player itself, the owner of an owned minion,
     * or the online owner of a raised ally; else null.
     */
    @Nullable
    public static ServerPlayer resolvePlayer(@Nullable Entity e) {
        if (e instanceof ServerPlayer sp) return sp;
        if (e instanceof IOwnedMinion m && m.getOwnerPlayer() instanceof ServerPlayer sp) return sp;
        UUID raised = RaisedAllies.ownerOf(e);
        // The raised ally's owner must be online in this level; otherwise null.
        if (raised != null && e.level().getPlayerByUUID(raised) instanceof ServerPlayer sp) return sp;
        return null;
    }

}
