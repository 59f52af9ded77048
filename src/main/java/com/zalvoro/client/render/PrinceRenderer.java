/*
 * Draws the observation prince with a PrinceModel baked from the PRINCE_OBSERVATION layer and
 * enlarged 1.6 times on every axis. The constructor stacks two layers: a glow layer that always
 * uses one fixed glow texture, and a fist weapon layer that is given the arm offset and the body
 * scale. The body pass gets a cutout, no-cull render type; every other pass keeps the MobRenderer
 * choice.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.PrinceObservationEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the observation prince with a glow layer and a weapon held in its fist. */
public class PrinceRenderer extends MobRenderer<PrinceObservationEntity, PrinceModel<PrinceObservationEntity>> {
    private static final ResourceLocation TEXTURE =
            ZalvoRo.id("textures/entity/angel/prince_observation.png");
    private static final ResourceLocation GLOW =
            ZalvoRo.id("textures/entity/angel/prince_observation_glow.png");
    /**
     * Shared by scale() and the fist weapon layer, so the held weapon is given the same factor as
     * the body.
     */
    public static final float SCALE = 1.6f;
    /** Offset of the held weapon along the arm, passed to the fist weapon layer. */
    public static final float FIST = 9.5f;

    public PrinceRenderer(EntityRendererProvider.Context ctx) {
        // The third argument is the shadow radius; it stays at 0.9 and is not multiplied by SCALE.
        super(ctx, new PrinceModel<>(ctx.bakeLayer(ModModelLayers.PRINCE_OBSERVATION)), 0.9f);
        addLayer(new GlowLayer<>(this, e -> GLOW));
        addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
    }

    @Override public ResourceLocation getTextureLocation(PrinceObservationEntity e) { return TEXTURE; }

    @Override @Nullable
    protected RenderType getRenderType(PrinceObservationEntity e, boolean body, boolean trans, boolean glow) {
        // For the visible body this uses a cutout type without back-face culling, so transparent
        // texels are cut out and both faces of thin parts are drawn; the invisible and glowing
        // cases go to the superclass.
        return body ? RenderType.entityCutoutNoCull(TEXTURE) : super.getRenderType(e, body, trans, glow);
    }

    @Override protected void scale(PrinceObservationEntity e, PoseStack pose, float pt) {
        // With SCALE 1.6, a 2-unit-tall model part renders 3.2 units tall.
        pose.scale(SCALE, SCALE, SCALE);
    }
}
