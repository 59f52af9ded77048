/*
 * Renders the Davernoch with the lich model and layer, with the model's "orbit" child switched off
 * once at construction. It draws one fixed texture plus a GlowLayer, enlarges the model by 1.1,
 * and makes it hover with a vertical bob that changes over time.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.sixarms.DavernochEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

public class DavernochRenderer extends MobRenderer<DavernochEntity, LichModel<DavernochEntity>> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/sixarms/davernoch.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/sixarms/davernoch_glow.png");

    public DavernochRenderer(EntityRendererProvider.Context ctx) {
        // 0.6F is the shadow radius handed to MobRenderer.
        super(ctx, new LichModel<>(ctx.bakeLayer(ModModelLayers.LICH)), 0.6F);
        // hide the lich model's orbiting part
        this.getModel().root().getChild("orbit").visible = false;
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
    }

    @Override
    protected void scale(DavernochEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(1.1F, 1.1F, 1.1F);
    }

    @Override
    public Vec3 getRenderOffset(DavernochEntity entity, float partialTick) {
        // Adding partialTick to tickCount gives a continuous time, so the bob moves smoothly
        // between ticks rather than in steps.
        float t = entity.tickCount + partialTick;
        // The model is lifted 0.3 blocks and bobs ±0.06 with a period of 2π/0.1, about 63 ticks.
        // For example, at t ≈ 15.7 the sine is 1, giving a 0.36 offset.
        return new Vec3(0.0, 0.3 + Mth.sin(t * 0.1F) * 0.06, 0.0);
    }

    @Override
    public ResourceLocation getTextureLocation(DavernochEntity entity) {
        return TEXTURE;
    }
}
