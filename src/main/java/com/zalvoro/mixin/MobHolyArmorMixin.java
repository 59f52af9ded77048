package com.zalvoro.mixin;

import com.zalvoro.rpg.SacredArmor;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Enforces the holy-armor rule on mob equipping: a mob may not equip a piece that
 * {@link SacredArmor} refuses it; nothing is equipped and the piece stays where it lies.
 */
@Mixin(Mob.class) // {@code require=0} keeps this a soft gate rather than a crash if the method is missing.
public abstract class MobHolyArmorMixin {

    /**
     * When the piece is refused, an empty stack is returned and vanilla equip code never runs, so
     * nothing is swapped or dropped.
     */
    @Inject(method = "equipItemIfPossible", at = @At("HEAD"), cancellable = true, require = 0)
    private void zalvoro$holyArmor(ItemStack stack, CallbackInfoReturnable<ItemStack> cir) {
        // The cast holds because the mixin targets Mob, which is a living entity.
        if (SacredArmor.refuses((LivingEntity) (Object) this, stack)) {
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }
}
