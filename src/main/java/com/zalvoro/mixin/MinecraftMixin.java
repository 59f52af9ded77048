package com.zalvoro.mixin;

import com.zalvoro.client.KeenSenses;
import com.zalvoro.client.MineDetection;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Client-side outlines: invisible living entities other than the local player glow while
 * {@link MineDetection} is active; otherwise {@link KeenSenses} may make an entity glow.
 * Rendering only.
 */
@Mixin(Minecraft.class)
public abstract class MinecraftMixin {

    /**
     * This runs at HEAD and only forces glowing on; otherwise vanilla decides.
     */
    @Inject(method = "shouldEntityAppearGlowing", at = @At("HEAD"), cancellable = true)
    private void zalvoro$glowInvisibleUnderDetection(Entity entity, CallbackInfoReturnable<Boolean> cir) {
        Minecraft mc = (Minecraft) (Object) this;
        // The local player is left out, so the viewer never outlines themselves.
        if (entity instanceof LivingEntity living
                && living.isInvisible() && entity != mc.player && MineDetection.active()) {
            cir.setReturnValue(true);
        } else if (KeenSenses.glows(entity)) {
            cir.setReturnValue(true);
        }
    }
}
