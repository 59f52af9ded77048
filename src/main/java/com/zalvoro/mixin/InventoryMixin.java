package com.zalvoro.mixin;

import com.zalvoro.rpg.MonkFist;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * While the monk fist reserves a slot, the free-slot search is answered by {@link MonkFist}, so
 * the reserved slot is not handed out. {@code require=0}: a missing method skips the injection.
 */
@Mixin(Inventory.class)
public abstract class InventoryMixin {

    /**
     * This owner is needed to ask MonkFist whether this player has a slot reserved.
     */
    @Shadow @Final public Player player;

    @Inject(method = "getFreeSlot", at = @At("HEAD"), cancellable = true, require = 0)
    private void zalvoro$monkFist(CallbackInfoReturnable<Integer> cir) {
        // When nothing is reserved, vanilla getFreeSlot runs unchanged.
        if (MonkFist.reserved(player)) cir.setReturnValue(MonkFist.freeSlot((Inventory) (Object) this));
    }
}
