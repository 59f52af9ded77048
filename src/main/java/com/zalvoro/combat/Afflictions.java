/*
 * Keeps per-target, per-element affliction records in a weakly keyed map: apply creates or
 * refreshes a record, and the server-tick handler advances every record once per tick. Each tick
 * raises the record's age and counts its remaining ticks down, sending particles every 4 ticks and
 * dealing scaled damage every 20, then drops the record at zero. Fire records also end early once
 * the target stops burning, and a target's whole entry is dropped when it is dead, removed, not on
 * a server level, or left with no records.
 */
package com.zalvoro.combat;

import com.zalvoro.network.payload.AfflictionPayload;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.EffectScaling;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server-side elemental afflictions: a duration plus a damage-over-time, one per (target, element). Damage is
 * scaled by the source's level ({@link EffectScaling#dotScale}) and dealt through {@link ElementalDamage}.
 * Reapplying keeps the longer of the two durations; frost also slows the target. Non-fire afflictions are synced
 * to tracking clients via {@link AfflictionPayload}.
 */
public final class Afflictions {

    private Afflictions() { }

    /**
     * One record per (target, element); age only ever grows and is not reset on reapplication, so
     * a refresh keeps the existing damage cadence instead of restarting it.
     */
    private static final class State {

        /**
         * Held weakly so the record does not keep the attacker alive; get() can yield null, and
         * that null is passed on as the damage source.
         */
        WeakReference<LivingEntity> attacker;
        int ticksLeft;
        int age;
        float normal;
        float weak;
        boolean ignoreImmunities;
        /**
         * Taken from the latest apply call, so a refresh by a different attacker replaces the
         * level used for scaling.
         */
        int sourceLevel;

    }

    /**
     * Weak keys let entries for targets no longer referenced elsewhere disappear even if the tick
     * handler never removes them.
     */
    private static final Map<LivingEntity, EnumMap<Element, State>> ACTIVE = new WeakHashMap<>();

    /**
     * Start (or refresh) an affliction. {@code normal}/{@code weak} are the damage amounts dealt every second before
     * level scaling. Returns false if the target is not on a server, is dead, or is immune (unless
     * {@code ignoreImmunities}).
     */
    public static boolean apply(@Nullable LivingEntity attacker, LivingEntity target, Element element, int durationTicks,
            float normal, float weak, boolean ignoreImmunities) {
        if (!(target.level() instanceof ServerLevel level) || !target.isAlive()) return false;
        if (ElementalDamage.affinity(target, element) == ElementalDamage.Affinity.IMMUNE && !ignoreImmunities) {
            return false;
        }

        EnumMap<Element, State> states = ACTIVE.computeIfAbsent(target, t -> new EnumMap<>(Element.class));
        State state = states.get(element);
        boolean fresh = state == null;
        if (fresh) {
            state = new State();
            states.put(element, state);
        }
        state.attacker = new WeakReference<>(attacker);
        state.sourceLevel = EffectScaling.levelFor(attacker);
        // Only the duration keeps the larger value: with 60 ticks left, reapplying for 40 leaves
        // 60 and reapplying for 100 gives 100, while the amounts, attacker and immunity flag below
        // always take the newest call's values.
        state.ticksLeft = Math.max(state.ticksLeft, durationTicks);
        state.normal = normal;
        state.weak = weak;
        state.ignoreImmunities = ignoreImmunities;

        if (element == Element.FROST) { // frost also slows the target for the whole duration.
            // The slowness length uses the merged ticksLeft, so after a refresh it matches the
            // remaining affliction time.
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, state.ticksLeft, 0), attacker);
        }
        // The sound plays only when the record is first created; refreshes are silent.
        if (fresh) {
            SoundEvent sound = switch (element) {
                case FROST -> SoundEvents.GLASS_BREAK;
                case HOLY -> SoundEvents.AMETHYST_BLOCK_CHIME;
                case NEGATIVE -> SoundEvents.SOUL_ESCAPE.value();
                case FIRE -> SoundEvents.FIRECHARGE_USE;
            };
            level.playSound(null, target.getX(), target.getY(), target.getZ(), sound, target.getSoundSource(), 0.8F, 1.2F);
        }
        if (element != Element.FIRE) { // non-fire afflictions are synced to tracking clients.
            // The element travels as its enum ordinal, so the receiving side must use the same
            // Element order.
            PacketDistributor.sendToPlayersTrackingEntityAndSelf(target,
                    new AfflictionPayload(target.getId(), element.ordinal(), state.ticksLeft));
        }
        return true;
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (ACTIVE.isEmpty()) return;
        for (var entry : new ArrayList<>(ACTIVE.entrySet())) { // snapshot: entries are removed while iterating
            LivingEntity target = entry.getKey();
            EnumMap<Element, State> states = entry.getValue();
            if (target == null || target.isRemoved() || !target.isAlive()
                    || !(target.level() instanceof ServerLevel level)) {
                ACTIVE.remove(target);
                continue;
            }
            var it = states.entrySet().iterator();
            while (it.hasNext()) {
                var stateEntry = it.next();
                Element element = stateEntry.getKey();
                State state = stateEntry.getValue();
                state.age++;

                // A fire-immune target keeps its fire record even when not burning, so it then
                // lasts for its full duration.
                if (element == Element.FIRE && !target.isOnFire() && ElementalDamage.affinity(target, Element.FIRE) != ElementalDamage.Affinity.IMMUNE) {
                    it.remove(); // extinguished -> the burn ends.
                    continue;
                }
                if (element == Element.FROST) target.setTicksFrozen(Math.max(target.getTicksFrozen(), 110)); // pin it visibly frozen

                if (state.age % 4 == 0) particles(level, target, element);
                // Age reaches 20 on the twentieth tick after creation, so the first hit lands one
                // second in, not on application.
                if (state.age % 20 == 0) {
                    float scale = EffectScaling.dotScale(state.sourceLevel, target);
                    ElementalDamage.deal(state.attacker.get(), target, element, state.normal * scale, state.weak * scale,
                            state.ignoreImmunities);
                    // Breaking skips the target's remaining elements this tick; the check after
                    // the loop then drops the whole entry.
                    if (!target.isAlive()) break; // the tick killed the target.
                }
                // The countdown runs after damage, so a 20-tick duration yields exactly one hit
                // (age 20, ticksLeft 1 to 0) and a 40-tick one yields two.
                if (--state.ticksLeft <= 0) it.remove();
            }
            if (states.isEmpty() || !target.isAlive()) ACTIVE.remove(target);
        }
    }

    /**
     * Particles are centred at mid-height and spread over 45% of the width and 40% of the height,
     * so the cloud scales with the target's size.
     */
    private static void particles(ServerLevel level, LivingEntity target, Element element) {
        double cx = target.getX();
        double cy = target.getY() + target.getBbHeight() * 0.5;
        double cz = target.getZ();
        double w = target.getBbWidth() * 0.45;
        double h = target.getBbHeight() * 0.4;
        ParticleOptions main = switch (element) {
            case FROST -> ParticleTypes.SNOWFLAKE;
            case HOLY -> ModParticles.HOLY_SPARK.get();
            case NEGATIVE -> ModParticles.SHADOW_MOTE.get();
            case FIRE -> ParticleTypes.FLAME;
        };
        ParticleOptions extra = switch (element) {
            case FROST -> ParticleTypes.WHITE_ASH;
            case HOLY -> ParticleTypes.END_ROD;
            case NEGATIVE -> ParticleTypes.SQUID_INK;
            case FIRE -> ParticleTypes.SMOKE;
        };
        // Three main particles and one extra per call; at one call every 4 ticks that is 15 and 5
        // per second.
        level.sendParticles(main, cx, cy, cz, 3, w, h, w, 0.02);
        level.sendParticles(extra, cx, cy, cz, 1, w, h, w, 0.01);
    }

}
