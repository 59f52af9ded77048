package com.zalvoro.mixin;

import com.zalvoro.rpg.SacredArmor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces the holy-armor rule on taking items: a player or mob may not take a piece that
 * {@link SacredArmor} refuses it, so the item stays where it is instead of being picked up.
 */
@Mixin({Player.class, Mob.class}) // {@code require=0} below keeps this a soft gate rather than a
// crash if the method is missing.
public abstract class CanTakeItemMixin {

    // The check runs at HEAD, so a refusal returns false before vanilla checks. When SacredArmor
    // allows the piece, vanilla decides as usual.
    @Inject(method = "canTakeItem", at = @At("HEAD"), cancellable = true, require = 0)
    private void zalvoro$holyArmor(ItemStack stack, CallbackInfoReturnable<Boolean> cir) {
        // This cast holds because the mixin applies only to Player and Mob, both of which are
        // LivingEntity.
        if (SacredArmor.refuses((LivingEntity) (Object) this, stack)) {
            cir.setReturnValue(false);
        }
    }
}
