/*
 * Draws the Dominion Authority with its model baked from the registered layer, a 0.9 shadow
 * radius, a glow layer and a fist weapon layer. Each frame, scale() enlarges the pose 1.6 times
 * and adds a sine bob while the entity is off the ground. A visible body uses the no-cull cutout
 * type; other cases fall back to the parent's choice.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.DominionAuthorityEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/// Renderer for the Dominion Authority: scaled model, glow layer and a weapon
/// held in the fist.
public class DominionAuthorityRenderer extends MobRenderer<DominionAuthorityEntity, DominionAuthorityModel<DominionAuthorityEntity>> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/dominion_authority.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/dominion_authority_glow.png");
    /**
     * Also passed to the weapon layer, so changing it changes both the body size and that layer's
     * input.
     */
    private static final float SCALE = 1.6f;
    private static final float FIST = 9.0f;

    public DominionAuthorityRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new DominionAuthorityModel<>(ctx.bakeLayer(ModModelLayers.DOMINION_AUTHORITY)), 0.9f);
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
        this.addLayer(new FistWeaponLayer<>(this, ctx.getItemInHandRenderer(), FIST, SCALE));
    }

    @Override
    public ResourceLocation getTextureLocation(DominionAuthorityEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(DominionAuthorityEntity entity, PoseStack pose, float partialTick) {
        pose.scale(SCALE, SCALE, SCALE);
        // gentle hover bob while airborne
        float bob = Mth.sin((entity.tickCount + partialTick) * 0.07f) * 0.05f;
        // The translate comes after the scale, so the 0.05 amplitude becomes 0.08 blocks; adding
        // partialTick to tickCount keeps the bob smooth between ticks.
        pose.translate(0.0f, entity.onGround() ? 0.0f : bob, 0.0f);
    }

    /// Cutout without culling so the thin wing and halo planes show from both sides.
    @Override
    @Nullable
    protected RenderType getRenderType(DominionAuthorityEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        return bodyVisible ? RenderType.entityCutoutNoCull(TEXTURE) : super.getRenderType(entity, bodyVisible, translucent, glowing);
    }
}
