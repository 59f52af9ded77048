/*
 * Builds the Dark Young's renderer from the model baked for its registered layer. Every entity
 * gets the same fixed body texture, and a GlowLayer adds a second fixed texture on top. The
 * model's size is set by the scale hook before it is drawn, and the body is drawn in a cutout
 * render type with no back-face culling.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.DarkYoungEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders the Dark Young with its own model, scaled to 3.5x, plus a glow layer.
 */
public class DarkYoungRenderer extends MobRenderer<DarkYoungEntity, DarkYoungModel> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/dark_young.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/dark_young_glow.png");

    public static final float SCALE = 3.5F;

    public DarkYoungRenderer(EntityRendererProvider.Context ctx) {
        // The third argument is MobRenderer's shadow radius, in blocks.
        super(ctx, new DarkYoungModel(ctx.bakeLayer(ModModelLayers.DARK_YOUNG)), 4.0F);
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(DarkYoungEntity entity) {
        return TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType getRenderType(DarkYoungEntity entity, boolean body, boolean translucent, boolean glowing) {
        // When the body is to be drawn, cutout-no-cull draws back faces and drops transparent
        // texels. Every other case falls back to the parent's choice, which may be null, and then
        // nothing is drawn.
        return body ? RenderType.entityCutoutNoCull(TEXTURE) : super.getRenderType(entity, body, translucent, glowing);
    }

    @Override
    protected void scale(DarkYoungEntity entity, PoseStack pose, float partialTick) {
        // This hook runs on the entity's pose stack before the model is drawn, so SCALE also
        // enlarges any layers added here.
        pose.scale(SCALE, SCALE, SCALE);
    }
}
