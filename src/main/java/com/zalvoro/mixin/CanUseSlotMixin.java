package com.zalvoro.mixin;

import com.zalvoro.rpg.VermianBody;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces the insectoid armour bar: an equipment slot that {@link VermianBody} refuses is
 * reported as unusable, for players and mobs alike.
 */
@Mixin({Player.class, Mob.class}) // {@code require=0} below keeps this a soft gate rather than a
// crash if the method is missing.
public abstract class CanUseSlotMixin {

    // The check runs at HEAD and can only turn a slot off. An allowed slot falls through to the
    // vanilla answer.
    @Inject(method = "canUseSlot", at = @At("HEAD"), cancellable = true, require = 0)
    private void zalvoro$armorlessInsectoid(EquipmentSlot slot, CallbackInfoReturnable<Boolean> cir) {
        // This cast holds because the mixin targets only Player and Mob, both living entities.
        if (VermianBody.refusesSlot((LivingEntity) (Object) this, slot)) {
            cir.setReturnValue(false);
        }
    }
}
