/*
 * Forces Mob.isSunBurnTick to answer false, at its head, for any mob that the undead check
 * accepts.
 */
package com.zalvoro.mixin;

import com.zalvoro.worldgen.UndeadNights;

import net.minecraft.world.entity.Mob;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mobs that {@link UndeadNights#undead} counts as undead never burn in the sun.
 */
@Mixin(Mob.class)
public abstract class MobSunMixin {

    @Inject(method = "isSunBurnTick", at = @At("HEAD"), cancellable = true)
    private void zalvoro$undeadIgnoreSun(CallbackInfoReturnable<Boolean> cir) {
        // Mobs the check rejects leave the callback untouched, so the vanilla daylight test still
        // decides whether they burn.
        if (UndeadNights.undead((Mob) (Object) this)) cir.setReturnValue(false);
    }
}
