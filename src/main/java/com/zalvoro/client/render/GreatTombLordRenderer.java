/*
 * Draws the Great Tomb Lord with GreatTombLordModel baked from its model layer, a 0.6 shadow, and
 * a glow layer on top. Every pose is scaled up by SCALE before the model is drawn.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.tomb.GreatTombLordEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GreatTombLordRenderer extends HumanoidMobRenderer<GreatTombLordEntity, GreatTombLordModel<GreatTombLordEntity>> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/great_tomb/lord.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/great_tomb/lord_glow.png");

    public static final float SCALE = 1.1F;

    public GreatTombLordRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GreatTombLordModel<>(ctx.bakeLayer(ModModelLayers.GREAT_TOMB_LORD)), 0.6f);
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(GreatTombLordEntity entity) {
        return TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType getRenderType(GreatTombLordEntity entity, boolean visible,
                                       boolean semiTransparent, boolean outline) {
        // When visible, the no-cull cutout type draws both faces of the thin cape. When not
        // visible, the superclass chooses the type.
        return visible ? RenderType.entityCutoutNoCull(TEXTURE)
                : super.getRenderType(entity, visible, semiTransparent, outline);
    }

    @Override
    protected void scale(GreatTombLordEntity entity, PoseStack poseStack, float partialTick) {
        // This scale applies to the model and its layers only. The 0.6 shadow radius passed to the
        // constructor is not scaled by it.
        poseStack.scale(SCALE, SCALE, SCALE);
    }
}
