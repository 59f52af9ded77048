package com.zalvoro.combat;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Hits from attackers that ignore immunities bypass armour, enchantment and mob-effect reductions.
 * Weaknesses still apply: {@link #weaknessOnly} keeps only multipliers above 1.
 */
public final class RazorEdge {

    private RazorEdge() {}

    /** Set while {@link #hurtPiercing} runs, so the damage it deals pierces. */
    private static final ThreadLocal<Boolean> PIERCING = ThreadLocal.withInitial(() -> false);

    /** @return whether this hit bypasses the target's damage reductions. */
    public static boolean pierces(DamageSource source) {
        // A forced-piercing call wins over every other rule, even a source that already bypasses
        // invulnerability.
        if (PIERCING.get()) return true;
        // damage that already bypasses invulnerability is left alone
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (source.getEntity() instanceof LivingEntity attacker) {
            // Projectiles from an attacker that ignores immunities still do not pierce.
            if (PhysicalDamage.of(source) == PhysicalDamage.PROJECTILE) return false;
            return ElementalDamage.ignoresImmunities(attacker);
        }
        return false;
    }

    /**
     * Keeps a damage multiplier only where it is a weakness: resistances (below 1) become neutral.
     */
    public static float weaknessOnly(float multiplier) {
        return Math.max(1F, multiplier);
    }

    /** Hurts the target with piercing forced on for the duration of the call. */
    static boolean hurtPiercing(LivingEntity target, DamageSource source, float amount) {
        // The previous value is restored, not cleared, so nested calls keep the outer call's
        // piercing state.
        boolean was = PIERCING.get();
        PIERCING.set(true);
        try {
            return target.hurt(source, amount);
        } finally {
            PIERCING.set(was);
        }
    }

    /**
     * Lowest priority so these reductions are zeroed after other listeners have added their
     * modifiers.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        if (event.getEntity().level().isClientSide) return;
        if (!pierces(event.getSource())) return;
        DamageContainer container = event.getContainer();
        container.addModifier(DamageContainer.Reduction.ARMOR, (src, mod) -> 0F);
        container.addModifier(DamageContainer.Reduction.ENCHANTMENTS, (src, mod) -> 0F);
        container.addModifier(DamageContainer.Reduction.MOB_EFFECTS, (src, mod) -> 0F);
    }
}
