package com.zalvoro.mixin;

import com.zalvoro.block.StrawBeddingBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Lowers a sleeper onto straw bedding: after {@code setPosToBed} places the entity, it sinks by
 * the bedding block's {@code sleepDrop}.
 */
@Mixin(LivingEntity.class)
public abstract class LivingEntityMixin {

    /**
     * This runs at TAIL so the drop applies after vanilla has set the bed position; running
     * earlier would be overwritten.
     */
    @Inject(method = "setPosToBed", at = @At("TAIL"))
    private void zalvoro$lieOnStraw(BlockPos pos, CallbackInfo ci) {
        LivingEntity self = (LivingEntity) (Object) this;
        // A zero drop skips setPos, which leaves vanilla placement untouched on plain bedding.
        if (self.level().getBlockState(pos).getBlock() instanceof StrawBeddingBlock bed
                && bed.sleepDrop() != 0.0) {
            // The sleeper is lowered by the block's drop only, and X and Z are kept.
            self.setPos(self.getX(), self.getY() - bed.sleepDrop(), self.getZ());
        }
    }
}
