/*
 * Draws the Doom Lord with its model scaled by 1.55 on all axes and a 0.9 shadow. It adds a glow
 * layer with a fixed texture and a fist weapon layer that gets FIST and the same SCALE.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.DoomLordEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Renders the Doom Lord scaled up, with a glow layer and a fist weapon layer. */
public class DoomLordRenderer extends MobRenderer<DoomLordEntity, DoomLordModel<DoomLordEntity>> {
    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/doom_lord.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/doom_lord_glow.png");
    public static final float SCALE = 1.55f;
    public static final float FIST = 9.5f;

    public DoomLordRenderer(EntityRendererProvider.Context ctx) {
        // bakeLayer needs a DOOM_LORD layer whose parts include jaw, hair and cape, or the model
        // constructor fails.
        super(ctx, new DoomLordModel<>(ctx.bakeLayer(ModModelLayers.DOOM_LORD)), 0.9f);
        addLayer(new GlowLayer<>(this, entity -> GLOW));
        addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
    }

    @Override
    public ResourceLocation getTextureLocation(DoomLordEntity entity) {
        return TEXTURE;
    }

    @Override
    @Nullable
    protected RenderType getRenderType(DoomLordEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // No-cull rendering keeps zero-depth planes such as the cape, hair sheet and eye slit
        // visible from behind. When the body is hidden, the inherited choice is used, which may be
        // null.
        return bodyVisible ? RenderType.entityCutoutNoCull(TEXTURE)
                : super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected void scale(DoomLordEntity entity, PoseStack pose, float partialTick) {
        // Scaling uniformly keeps the proportions; the shadow radius is set separately in the
        // constructor.
        pose.scale(SCALE, SCALE, SCALE);
    }
}
