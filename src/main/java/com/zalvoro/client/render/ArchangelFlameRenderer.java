/*
 * Draws the Archangel Flame mob with its humanoid model enlarged by SCALE, adding a glow layer and
 * a held-weapon layer that gets the same scale. While the body is visible it uses a cutout render
 * type without back-face culling. Otherwise the parent renderer picks the render type. Off the
 * ground, the scaling step also adds a gentle vertical bob.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.ArchangelFlameEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class ArchangelFlameRenderer extends MobRenderer<ArchangelFlameEntity, ArchangelFlameModel<ArchangelFlameEntity>> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/archangel_flame.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/archangel_flame_glow.png");
    /** Render scale of the model. */
    private static final float SCALE = 1.12f;
    /** Fist offset passed to the held-weapon layer. */
    private static final float FIST = 10f;

    public ArchangelFlameRenderer(EntityRendererProvider.Context ctx) {
        // The third argument, 0.55, is the shadow radius.
        super(ctx, new ArchangelFlameModel<>(ctx.bakeLayer(ModModelLayers.ARCHANGEL_FLAME)), 0.55f);
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
        this.addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
    }

    @Override
    public ResourceLocation getTextureLocation(ArchangelFlameEntity entity) {
        return TEXTURE;
    }

    @Nullable
    @Override
    protected RenderType getRenderType(ArchangelFlameEntity entity, boolean bodyVisible, boolean translucent,
                                       boolean glowing) {
        if (bodyVisible) {
            // No culling keeps zero-thickness parts, such as the wing flame overlays, visible from
            // behind.
            return RenderType.entityCutoutNoCull(TEXTURE);
        }
        return super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected void scale(ArchangelFlameEntity entity, PoseStack pose, float partialTick) {
        pose.scale(SCALE, SCALE, SCALE);
        // Slow hover bob while airborne.
        if (!entity.onGround()) {
            // The bob peaks at ±0.06 units and repeats every 2π/0.09 ≈ 70 ticks. It is applied
            // after scaling, so it moves about 0.067 blocks.
            float bob = Mth.sin((entity.tickCount + partialTick) * 0.09f) * 0.06f;
            pose.translate(0, bob, 0);
        }
    }
}
