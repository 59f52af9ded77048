package com.zalvoro.mixin;

import com.zalvoro.rpg.EffectScaling;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Levels instant harm effects: the damage is scaled by {@link EffectScaling#dotScale} using the
 * thrower's {@link EffectScaling#sourceLevel}.
 *
 * <p>Targets {@code net.minecraft.world.effect.HealOrHarmMobEffect} by name. Only the damaging
 * branch is replaced; the healing branch stays vanilla. The damage is
 * {@code health * (6 << amplifier) * scale}, rounded.
 */
@Mixin(targets = "net.minecraft.world.effect.HealOrHarmMobEffect")
public abstract class HarmEffectMixin {

    /**
     * This is true for the harming effect. Compared with isInvertedHealAndHarm, it tells whether
     * this call damages the target.
     */
    @Shadow @Final private boolean isHarm;

    @Inject(method = "applyInstantenousEffect", at = @At("HEAD"), cancellable = true)
    private void zalvoro$leveledHarm(@Nullable Entity source, @Nullable Entity indirectSource,
                                         LivingEntity target, int amplifier, double health, CallbackInfo ci) {
        // Undead invert heal and harm, so this equality selects exactly the cases where the effect
        // heals.
        if (isHarm == target.isInvertedHealAndHarm()) return; // healing the living / harming the undead = vanilla heal
        // the thrower of a splashed effect is the indirect source, otherwise the direct one
        Entity thrower = indirectSource != null ? indirectSource : source;
        // Level and scale come from the thrower, so a splash potion scales by whoever threw it.
        float scale = EffectScaling.dotScale(EffectScaling.sourceLevel(thrower), target);
        // Base damage doubles per amplifier: 6, 12, 24 and so on. With health 1.0, amplifier 1 and
        // scale 1.5, the damage is 18. Adding 0.5 rounds the non-negative product.
        int amount = (int) (health * (6 << amplifier) * scale + 0.5);
        // A null source means there is no attacker to credit, so plain magic damage is used.
        if (source == null) target.hurt(target.damageSources().magic(), amount);
        else target.hurt(target.damageSources().indirectMagic(source, indirectSource), amount);
        // Cancelling stops the vanilla damage too, so the target is hit only once.
        ci.cancel();
    }
}
