/*
 * Cancels MobEffectInstance.isVisible at its head for invisibility instances, answering false,
 * while every other effect falls through to the vanilla check.
 */
package com.zalvoro.mixin;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hides the particle swirl of the invisibility effect, whatever its source.
 */
@Mixin(MobEffectInstance.class)
public abstract class MobEffectInstanceMixin {

    @Inject(method = "isVisible", at = @At("HEAD"), cancellable = true)
    private void zalvoro$noInvisibilityParticles(CallbackInfoReturnable<Boolean> cir) {
        // The match is on the effect alone, so amplifier, duration and ambient flag make no
        // difference.
        if (((MobEffectInstance) (Object) this).getEffect().equals(MobEffects.INVISIBILITY)) {
            cir.setReturnValue(false);
        }
    }
}
