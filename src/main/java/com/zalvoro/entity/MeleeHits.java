package com.zalvoro.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Melee swing handling for mobs implementing {@link Striker}.
 * <p>
 * A direct mob melee hit ({@link #isMelee}) by a striker has its incoming
 * damage scaled by {@link Striker#meleeDamageMultiplier}, and after the damage
 * lands ({@link #onDamage}) the hit is queued; at the end of the server tick
 * each still-alive striker gets its {@link Striker#onMeleeHit} call.
 * Hits made inside {@link #special} skip both steps.
 */
public final class MeleeHits {

    private MeleeHits() {}

    /** Cached result of the Better Mob Combat check; null until first asked. */
    private static Boolean betterMobCombat;

    /** Implemented by mobs that want the post-hit hook and melee damage scaling. */
    public interface Striker {
        /** Called once per landed melee hit, at the end of the server tick. */
        void onMeleeHit(LivingEntity target);

        /** Outgoing melee damage multiplier against the target. Default =
         *  neutral. */
        default float meleeDamageMultiplier(LivingEntity target) { return 1.0f; }
    }

    /** True when one of the Better Mob Combat variants is loaded. */
    public static boolean betterMobCombat() {
        if (betterMobCombat == null) {
            var list = ModList.get();
            // ModList can be null early in loading. In that case the result false is still cached
            // and never asked again.
            betterMobCombat = list != null && (list.isLoaded("better_mob_combat_reimagined")
                    || list.isLoaded("bettermobcombat") || list.isLoaded("better_mob_combat"));
        }
        return betterMobCombat;
    }

    /** Attackers currently inside {@link #special}. */
    private static final Set<Entity> SPECIAL = Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Holds the striker and target of a landed hit until the end of the server tick.
     */
    private record Pending(Striker striker, LivingEntity target) {}
    private static final List<Pending> PENDING = new ArrayList<>();

    /** Runs the hit with the attacker marked, so melee hits it makes inside
     *  (hurt() is synchronous) get neither damage scaling nor the post-hit
     *  hook. */
    public static boolean special(Entity attacker, BooleanSupplier hit) {
        // The mark is only removed when this call added it, so nested special() calls on the same
        // attacker keep it marked until the outermost call returns.
        boolean added = SPECIAL.add(attacker);
        try {
            return hit.getAsBoolean();
        } finally {
            if (added) SPECIAL.remove(attacker);
        }
    }

    /** A direct mob attack by a mob. */
    public static boolean isMelee(DamageSource source) {
        // The direct entity must match the attacker, so projectiles and other indirect damage from
        // a mob are excluded.
        return source.getEntity() instanceof Mob && source.getDirectEntity() == source.getEntity()
                && (source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO));
    }

    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        DamageSource source = event.getSource();
        if (event.getEntity().level().isClientSide || !isMelee(source)
                || !(source.getEntity() instanceof Striker striker)) return;
        // Checked after the Striker test so special hits skip scaling. The same check in onDamage
        // skips the hook too.
        if (SPECIAL.contains(source.getEntity())) return;
        float k = striker.meleeDamageMultiplier(event.getEntity());
        if (k != 1.0f) {
            event.setAmount(event.getAmount() * k);
        }
    }

    @SubscribeEvent
    public static void onDamage(LivingDamageEvent.Post event) {
        DamageSource source = event.getSource();
        if (event.getEntity().level().isClientSide || !isMelee(source)
                || !(source.getEntity() instanceof Striker striker)) return;
        if (SPECIAL.contains(source.getEntity())) return;
        PENDING.add(new Pending(striker, event.getEntity()));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        if (PENDING.isEmpty()) return;
        // Copy first: hooks may land further hits while running
        List<Pending> batch = new ArrayList<>(PENDING);
        PENDING.clear();
        for (Pending p : batch) {
            // Strikers that died or were removed before the tick end get no hook. The target's
            // liveness isn't checked.
            if (p.striker() instanceof Entity e && e.isAlive()) {
                p.striker().onMeleeHit(p.target());
            }
        }
    }
}
