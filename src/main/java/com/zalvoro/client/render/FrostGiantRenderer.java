/*
 * Draws the Frost Giant mob. The model is baked from the FROST_GIANT layer and drawn with TEXTURE,
 * after scale() enlarges the pose stack by FrostGiantModelDefs.SCALE on every axis. The Glow layer
 * then draws the same posed model a second time with the GLOW texture.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.monster.FrostGiantEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

/** Renders the Frost Giant at ×{@link FrostGiantModelDefs#SCALE} scale, with an emissive glow overlay layer. */
public class FrostGiantRenderer extends MobRenderer<FrostGiantEntity, FrostGiantModel> {

    public static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/frost_giant.png");
    public static final ResourceLocation GLOW    = ZalvoRo.id("textures/entity/frost_giant_glow.png");

    public FrostGiantRenderer(EntityRendererProvider.Context ctx) {
        // The 3.5f is the shadow radius passed to MobRenderer.
        super(ctx, new FrostGiantModel(ctx.bakeLayer(ModModelLayers.FROST_GIANT)), 3.5f);
        addLayer(new Glow(this));
    }

    @Override public ResourceLocation getTextureLocation(FrostGiantEntity entity) { return TEXTURE; }

    /**
     * The geometry is built in model pixels at normal size, so this is where the giant gets its
     * size: with SCALE at 5, every axis is multiplied by five before the model is drawn.
     */
    @Override protected void scale(FrostGiantEntity entity, PoseStack poseStack, float partialTick) {
        poseStack.scale(FrostGiantModelDefs.SCALE, FrostGiantModelDefs.SCALE, FrostGiantModelDefs.SCALE);
    }

    /** Re-draws the model with the emissive glow texture; skipped while the giant is invisible. */
    private static final class Glow extends RenderLayer<FrostGiantEntity, FrostGiantModel> {
        Glow(FrostGiantRenderer parent) { super(parent); }

        @Override
        public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight, FrostGiantEntity entity,
                           float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks,
                           float netHeadYaw, float headPitch) {
            // An invisible giant gets no glow at all, so the overlay cannot show its outline.
            if (entity.isInvisible()) return;
            // The eyes render type draws the glow texture emissive, so the glow is not darkened by
            // world light; it reuses the parent model's pose from this frame.
            getParentModel().renderToBuffer(poseStack, buffer.getBuffer(RenderType.eyes(GLOW)),
                    15728640, OverlayTexture.NO_OVERLAY);
        }
    }
}
