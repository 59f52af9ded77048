/*
 * Draws Greed with GreedModel baked from its model layer and an 0.8 shadow. Two layers are added
 * on top: a glow texture and a fist weapon layer that receives FIST and SCALE. Every pose is
 * scaled by SCALE before drawing.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.GreedEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GreedRenderer extends MobRenderer<GreedEntity, GreedModel<GreedEntity>> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/evil_lord/greed.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/evil_lord/greed_glow.png");

    public static final float SCALE = 1.45F;
    /**
     * This value is passed to FistWeaponLayer together with SCALE.
     */
    public static final float FIST = 9.5F;

    public GreedRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new GreedModel<>(ctx.bakeLayer(ModModelLayers.EVIL_LORD_GREED)), 0.8F);
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
        // The layers are added in order, the glow layer first and the fist weapon layer second.
        this.addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
    }

    @Override
    public ResourceLocation getTextureLocation(GreedEntity entity) {
        return TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType getRenderType(GreedEntity entity, boolean visible,
                                       boolean semiTransparent, boolean outline) {
        // When visible, the texture is drawn with a no-cull cutout type. When not visible, the
        // superclass picks the type, which may be null.
        return visible ? RenderType.entityCutoutNoCull(TEXTURE)
                : super.getRenderType(entity, visible, semiTransparent, outline);
    }

    @Override
    protected void scale(GreedEntity entity, PoseStack poseStack, float partialTick) {
        // This scales the model and its layers by 1.45 on all three axes, but not the 0.8 shadow
        // radius passed to the constructor.
        poseStack.scale(SCALE, SCALE, SCALE);
    }
}
