package com.zalvoro.rpg;

import com.zalvoro.combat.Evasion;
import com.zalvoro.combat.PhysicalDamage;
import com.zalvoro.combat.RazorEdge;
import com.zalvoro.registry.ModAttributes;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

/**
 * The handlers that give the core stats their defensive effect. Dodge turns an
 * incoming hit into a miss and puff, physical resistance grinds a hit back
 * down, and status resistance cuts the length of a hostile effect before it
 * lands.
 */
public final class CoreStatEvents {

    private CoreStatEvents() {}

    /** Whether a hit is physical: not fire and not damage that bypasses invulnerability. */
    public static boolean physical(DamageSource source) {
        // Fire and invulnerability-bypassing damage are excluded before the PhysicalDamage lookup
        // runs.
        if (source.is(DamageTypeTags.IS_FIRE) || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return PhysicalDamage.of(source).physical();
    }

    /**
     * LOW priority lets most other handlers adjust or cancel the hit before dodge and resistance
     * run.
     */
    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        LivingEntity victim = event.getEntity();
        // Zero or negative hits are skipped, so they can never trigger a dodge.
        if (victim.level().isClientSide || event.getAmount() <= 0.0F) return;
        DamageSource source = event.getSource();
        if (!physical(source)) return;

        // Dodge first: a miss spends on nothing else.
        double dodge = Math.min(Skill.MAX_DODGE, StatsManager.attr(victim, ModAttributes.DODGE_CHANCE, 0));
        if (dodge > 0 && Evasion.dodgeable(source, victim) && victim.getRandom().nextDouble() < dodge) {
            // A cancelled hit ends here, so projectile scaling and resistance below are never
            // applied to it.
            event.setCanceled(true);
            Evasion.fx(victim);
            // Tell the attacker too.
            if (source.getEntity() instanceof ServerPlayer attacker && attacker != victim) {
                attacker.displayClientMessage(Component.translatable("message.zalvoro.target_dodged")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            return;
        }

        // Projectile hits scale with the shooter's physical power, except
        // projectiles flagged as arrow arts.
        float amount = event.getAmount();
        Entity direct = source.getDirectEntity();
        if (direct instanceof Projectile
                && source.getEntity() instanceof LivingEntity shooter && shooter != victim
                && !direct.getPersistentData().getBoolean("ogr_arrow_art")) {
            double power = StatsManager.attr(shooter, ModAttributes.PHYSICAL_POWER, 1.0);
            // The default of 1.0 and this check leave the amount alone when the shooter has no
            // power attribute; a power of 0 or less is ignored rather than zeroing the hit.
            if (power > 0 && power != 1.0) amount *= (float) power;
        }

        double resist = StatsManager.attr(victim, ModAttributes.PHYSICAL_RESISTANCE, 0);
        // Razor-edged hits ignore physical resistance.
        if (resist > 0 && !RazorEdge.pierces(source)) {
            // Resistance caps at 90% and never cuts a hit below 1 (or below
            // the hit itself when it was smaller).
            float before = amount;
            // Resistance is capped at 90%, so a hit keeps at least a tenth of its value.
            amount *= (float) (1.0 - Math.min(0.9, resist));
            // The result is floored at 1, or at the original amount if that was below 1: 5 damage
            // at 90% gives 0.5, then 1; 0.4 damage stays 0.4.
            amount = Math.max(amount, Math.min(before, 1.0f));
        }
        event.setAmount(amount);
    }

    /**
     * Set only while this handler adds the shortened copy, so the Applicable event fired by that
     * addEffect is let through untouched.
     */
    private static boolean reapplying;

    /**
     * LOWEST priority sees the result left by every other handler, and one already set to
     * DO_NOT_APPLY is not touched.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onEffectApplicable(MobEffectEvent.Applicable event) {
        if (reapplying) return;
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) return;
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY) return;
        MobEffectInstance inst = event.getEffectInstance();
        Entity source = event.getEffectSource();
        // Effects with no source entity, or self-applied ones, are never resisted.
        if (source == null || source == victim) return;
        // Infinite effects and one-tick effects are never shortened or blocked.
        if (inst.isInfiniteDuration() || inst.getDuration() <= 1) return;
        if (inst.getEffect().value().getCategory() != MobEffectCategory.HARMFUL) return;

        double resist = Math.min(0.9, StatsManager.attr(victim, ModAttributes.STATUS_RESISTANCE, 0));
        if (resist <= 0) return;

        // A third of the resistance is the chance to block the effect outright;
        // otherwise the resistance shortens it.
        if (victim.getRandom().nextDouble() < resist * (1.0 / 3)) {
            event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
            if (victim.level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.ENCHANTED_HIT, victim.getX(), victim.getY() + 1.0,
                        victim.getZ(), 6, 0.3, 0.4, 0.3, 0.05);
            }
            if (victim instanceof ServerPlayer sp) {
                sp.displayClientMessage(Component.translatable("message.zalvoro.status_resisted",
                        inst.getEffect().value().getDisplayName()).withStyle(ChatFormatting.AQUA), true);
            }
            return;
        }
        // Example: 200 ticks at 0.25 resistance become 150. The result is never under 1 tick.
        int shorter = Math.max(1, (int) Math.round(inst.getDuration() * (1.0 - resist)));
        // If rounding leaves the duration unchanged the original effect goes ahead as is.
        if (shorter >= inst.getDuration()) return;
        // Block the original and add a shorter copy; the flag keeps this
        // handler from acting on the copy.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        reapplying = true;
        try {
            victim.addEffect(new MobEffectInstance(inst.getEffect(), shorter, inst.getAmplifier(),
                    inst.isAmbient(), inst.isVisible(), inst.showIcon()), source);
        } finally {
            reapplying = false;
        }
    }
}
