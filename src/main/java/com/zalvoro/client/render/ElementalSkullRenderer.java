/*
 * Draws the elemental skull at half size, with its base texture, an added glow layer using a
 * second texture, and a vertical bob. The model's own setupAnim handles head tracking, sway and
 * the jaw, so the only motion added here is the bob applied inside scale.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.ElementalSkullEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Renders the elemental skull at half scale with an explicit shadow, a glow layer and a hover bob.
 */
public class ElementalSkullRenderer extends MobRenderer<ElementalSkullEntity, ElementalSkullModel> {

    private static final ResourceLocation TEXTURE =
            ZalvoRo.id("textures/entity/elemental_skull.png");
    private static final ResourceLocation GLOW =
            ZalvoRo.id("textures/entity/elemental_skull_glow.png");
    public static final float SCALE = 0.5f;

    public ElementalSkullRenderer(EntityRendererProvider.Context ctx) {
        // The 0.35 passed to the mob renderer is the shadow radius, set separately from SCALE.
        super(ctx, new ElementalSkullModel(ctx.bakeLayer(ModModelLayers.ELEMENTAL_SKULL)), 0.35f);
        addLayer(new GlowLayer<>(this, e -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(ElementalSkullEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(ElementalSkullEntity entity, PoseStack pose, float partialTick) {
        // The translate comes after the scale, so it moves in already-halved space: the 0.12 bob
        // amplitude ends up as about 0.06 blocks. Adding partialTick to tickCount keeps the bob
        // smooth between ticks; with a factor of 0.08 per tick, one full bob takes about 78.5
        // ticks.
        pose.scale(SCALE, SCALE, SCALE);
        // slow float bob
        pose.translate(0.0f, Mth.sin((entity.tickCount + partialTick) * 0.08f) * 0.12f, 0.0f);
    }
}
