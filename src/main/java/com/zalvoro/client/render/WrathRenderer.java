/*
 * Renders the Wrath entity with WrathModel scaled up 2.1 times and a 1.4 shadow radius, using one
 * fixed texture for every entity plus a glow layer drawn from a second fixed texture.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.WrathEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class WrathRenderer extends MobRenderer<WrathEntity, WrathModel<WrathEntity>> {
    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/evil_lord/wrath.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/evil_lord/wrath_glow.png");
    public static final float SCALE = 2.1F;

    public WrathRenderer(EntityRendererProvider.Context context) {
        super(context, new WrathModel<>(context.bakeLayer(ModModelLayers.EVIL_LORD_WRATH)), 1.4F);
        this.addLayer(new GlowLayer<>(this, entity -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(WrathEntity entity) {
        return TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType getRenderType(WrathEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // A visible body is drawn with face culling off, so faces seen from behind still show; in
        // every other case the choice is left to the parent renderer.
        return bodyVisible ? RenderType.entityCutoutNoCull(TEXTURE) : super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected void scale(WrathEntity entity, PoseStack poseStack, float partialTickTime) {
        // One uniform scale on the pose stack, so the model and its glow layer grow together.
        poseStack.scale(SCALE, SCALE, SCALE);
    }
}
