package com.zalvoro.magic;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.RacialEvents;
import com.zalvoro.rpg.StatsManager;
import com.zalvoro.rpg.SubRace;

import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Mind magic — control of another living being.
 *
 * <p>State lives on the mob's persistent data and is enforced every 10 server ticks by
 * {@link #onServerTick}: the target's AI is overridden (retargeting, or standing down
 * when charmed) for the duration, then released. A dominated mob will not attack its
 * controller or the controller's allies.</p>
 */
public final class MindControl {
    private MindControl() {}

    private static final String OWNER = "ogr_mc_owner";
    private static final String UNTIL = "ogr_mc_until";
    private static final String MODE = "ogr_mc_mode";

    /** How the creature is mastered. */
    public enum Mode {
        /** The creature picks no targets at all and stands still. */
        CHARM,
        /** The creature fights nearby enemies for its controller. */
        DOMINATE
    }

    /**
     * Weakly keyed, so mobs unloaded or garbage-collected drop out without an explicit remove.
     * Server-side only; persistent data is the source of truth and this set only drives the tick
     * loop.
     */
    private static final Set<Mob> ACTIVE = Collections.newSetFromMap(new WeakHashMap<>());

    /** May the mind be touched at all? Not bosses, not overlords, and not owned minions. */
    public static boolean canControl(LivingEntity e) {
        if (!(e instanceof Mob m) || !m.isAlive()) return false;
        if (MobLevelEvents.isBoss(m) || MobLevelEvents.isMiniBoss(m)) return false;
        if (RacialEvents.subRace(m) == SubRace.OVERLORD) return false;
        return !(m instanceof IOwnedMinion o && o.getOwnerUUID() != null);
    }

    /** What a control attempt did to its target — the caster needs to know WHY nothing stuck. */
    public enum Outcome {
        /** Bent to the caster's will. */
        CONTROLLED,
        /** The target's mind held — status resistance shrugged it off.
         *  Distinct from {@code FAILED}: the caster should see "it fought you", not silence. */
        RESISTED,
        /** Could not be touched at all — boss, overlord, ward, or owned minion. */
        FAILED
    }

    /** Attempt a control, rolling the target's mental defense first — {@code STATUS_RESISTANCE}
     *  (capped at 0.9) gives a chance to resist outright and otherwise shortens the hold. */
    public static Outcome subdue(ServerPlayer caster, LivingEntity target, Mode mode, int ticks) {
        if (!canControl(target)) return Outcome.FAILED;
        if (MindWard.isWarded(target)) {
            MindWard.repel(target);
            return Outcome.FAILED;
        }
        double resist = Math.min(0.9, StatsManager.attr(target, ModAttributes.STATUS_RESISTANCE, 0));
        // Only a third of the resistance is a chance to break free, so the roll never exceeds 30%
        // even at the 0.9 cap; zero resistance skips the roll.
        if (resist > 0 && target.getRandom().nextDouble() < resist * (1.0 / 3.0)) {
            if (target.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ENCHANTED_HIT, target.getX(), target.getY(0.8),
                        target.getZ(), 10, 0.3, 0.4, 0.3, 0.05);
            }
            caster.displayClientMessage(Component.translatable(
                    "message.zalvoro.mind_resisted", target.getDisplayName())
                    .withStyle(ChatFormatting.AQUA), true);
            return Outcome.RESISTED;
        }
        // Resistance shortens the hold proportionally, floored at one second: 200 ticks at 0.3
        // resist gives 140, at 0.9 gives 20.
        int shortened = Math.max(20, (int) Math.round(ticks * (1.0 - resist)));
        return apply(caster, target, mode, shortened) ? Outcome.CONTROLLED : Outcome.FAILED;
    }

    /** Control a creature. @return true if it took hold. */
    public static boolean apply(ServerPlayer master, LivingEntity target, Mode mode, int durationTicks) {
        if (!canControl(target)) return false;
        if (MindWard.isWarded(target)) {
            // Warded minds repel the attempt.
            MindWard.repel(target);
            return false;
        }
        Mob m = (Mob) target;
        CompoundTag tag = m.getPersistentData();
        tag.putUUID(OWNER, master.getUUID());
        // Absolute game time, not a countdown, so the deadline survives saving and reloading the
        // mob.
        tag.putLong(UNTIL, m.level().getGameTime() + durationTicks);
        tag.putString(MODE, mode.name());
        // Clearing the target and path here stops the mob finishing an attack started before
        // control took hold.
        m.setTarget(null);
        m.getNavigation().stop();
        ACTIVE.add(m);
        if (m.level() instanceof ServerLevel sl) {
            sl.sendParticles(mode == Mode.CHARM ? ParticleTypes.HEART : ParticleTypes.WITCH,
                    m.getX(), m.getY() + m.getBbHeight() + 0.3, m.getZ(), 8, 0.3, 0.2, 0.3, 0.02);
        }
        return true;
    }

    /** The live mode, if any; null once the duration has run out. */
    @Nullable
    public static Mode mode(Entity e) {
        if (!(e instanceof Mob m) || !m.getPersistentData().hasUUID(OWNER)) return null;
        // Expiry is judged against game time, so a mob whose UNTIL has passed reads as
        // uncontrolled even before the tick loop releases its tags.
        if (m.getPersistentData().getLong(UNTIL) <= m.level().getGameTime()) return null;
        try {
            // An unknown or empty mode string counts as no control rather than throwing.
            return Mode.valueOf(m.getPersistentData().getString(MODE));
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /** The player dominating this creature, if any. */
    @Nullable
    public static UUID dominator(Entity e) {
        if (mode(e) != Mode.DOMINATE) return null;
        // Only reached when mode() saw a live OWNER UUID, so the cast and getUUID are valid.
        return ((Mob) e).getPersistentData().getUUID(OWNER);
    }

    @Nullable
    private static UUID controller(Mob m) {
        return mode(m) != null ? m.getPersistentData().getUUID(OWNER) : null;
    }

    private static void release(Mob m) {
        CompoundTag tag = m.getPersistentData();
        tag.remove(OWNER);
        tag.remove(UNTIL);
        tag.remove(MODE);
    }

    /** A dominated creature will not pick a fight with its controller or their allies. */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        if (!(event.getEntity() instanceof Mob m) || m.level().isClientSide) return;
        Mode mode = mode(m);
        if (mode == null) return;
        LivingEntity newTarget = event.getNewAboutToBeSetTarget();
        if (newTarget == null) return;
        if (mode == Mode.CHARM) {
            // Charmed: it has no quarrel with anyone.
            event.setCanceled(true);
            return;
        }
        // Dominated: forbid only the controller and their allies; anything else is fair game.
        UUID controller = controller(m);
        // The controller may be offline or in another dimension; then only the UUID check applies
        // and allies are not protected.
        Player master = m.level().getPlayerByUUID(controller);
        if (newTarget.getUUID().equals(controller)
                || (master != null && AllyUtil.isAlly(master, newTarget))) {
            event.setCanceled(true);
        }
    }

    /** On level join, release expired control or resume tracking live control. */
    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().isClientSide() || !(event.getEntity() instanceof Mob m)) return;
        // Persistent data outlives the ACTIVE set across reloads, so tracking is rebuilt here;
        // expired leftovers are stripped instead.
        if (m.getPersistentData().hasUUID(OWNER)) {
            if (mode(m) == null) release(m);
            else ACTIVE.add(m);
        }
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        // Enforcement runs every 10 ticks to limit entity scans; targets set by vanilla AI in
        // between are corrected on the next pass or vetoed by onChangeTarget.
        if (event.getServer().getTickCount() % 10 != 0) return;
        // Iterates a snapshot because entries are removed inside the loop.
        for (Mob m : ACTIVE.toArray(new Mob[0])) {
            if (!m.isAlive() || m.isRemoved()) {
                ACTIVE.remove(m);
                continue;
            }
            Mode mode = mode(m);
            if (mode == null) {
                release(m);
                // Release also drops the target so a formerly dominated mob does not keep
                // attacking what it was sent against.
                m.setTarget(null);
                ACTIVE.remove(m);
                continue;
            }
            if (mode == Mode.CHARM) {
                // Charmed: drop any target and stand still.
                m.setTarget(null);
                m.getNavigation().stop();
                if (m.getRandom().nextInt(4) == 0 && m.level() instanceof ServerLevel sl) {
                    sl.sendParticles(ParticleTypes.HEART, m.getX(), m.getY() + m.getBbHeight() + 0.3,
                            m.getZ(), 1, 0.2, 0.1, 0.2, 0.0);
                }
                continue;
            }
            // Dominated: attack the nearest enemy, or follow the controller when none is near.
            UUID owner = controller(m);
            Player master = m.level().getPlayerByUUID(owner);
            LivingEntity current = m.getTarget();
            // An existing live, non-allied target is kept, so a dominated mob sticks to its fight
            // instead of switching every pass.
            boolean targetOk = current != null && current.isAlive()
                    && !(master != null && AllyUtil.isAlly(master, current));
            if (targetOk) continue;
            LivingEntity best = null;
            // Search radius is 16 blocks; distances are compared squared to avoid square roots.
            double bestDist = 16.0 * 16.0;
            for (LivingEntity other : m.level().getEntitiesOfClass(LivingEntity.class,
                    m.getBoundingBox().inflate(16), e -> e != m && e.isAlive()
                    && e instanceof Enemy && !owner.equals(controllerOf(e))
                    && !(master != null && AllyUtil.isAlly(master, e)))) {
                double d = other.distanceToSqr(m);
                if (d < bestDist) {
                    bestDist = d;
                    best = other;
                }
            }
            if (best != null) {
                m.setTarget(best);
            } else if (master != null && m.distanceToSqr(master) > 10.0 * 10.0) {
                m.getNavigation().moveTo(master, 1.1);
            }
        }
    }

    @Nullable
    private static UUID controllerOf(LivingEntity e) {
        return e instanceof Mob m ? controller(m) : null;
    }

    /**
     * Empties tracking only; persistent tags stay and are picked up again by onJoin.
     */
    public static void clear() {
        ACTIVE.clear();
    }
}
