package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.EnvyEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for {@link EnvyEntity}: a scaled-up humanoid with a {@link GlowLayer} drawing the
 * {@code envy_glow} texture on top of the base texture.
 */
public class EnvyRenderer extends MobRenderer<EnvyEntity, EnvyModel<EnvyEntity>> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/evil_lord/envy.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/evil_lord/envy_glow.png");
    /** Uniform model scale. */
    public static final float SCALE = 1.35F;

    public EnvyRenderer(EntityRendererProvider.Context ctx) {
        // The 0.7 passed to the parent constructor is the shadow radius; the model is baked from
        // the EVIL_LORD_ENVY layer registered elsewhere.
        super(ctx, new EnvyModel<>(ctx.bakeLayer(ModModelLayers.EVIL_LORD_ENVY)), 0.7F);
        // The glow layer always draws the same GLOW texture, whatever the entity's state, on top
        // of the base pass.
        this.addLayer(new GlowLayer<>(this, e -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(EnvyEntity entity) {
        return TEXTURE;
    }

    /** Cutout, no-cull base texture while the body is visible; otherwise the default render type. */
    @Override
    @Nullable
    protected RenderType getRenderType(EnvyEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // entityCutoutNoCull draws back faces too, so open-sided cuboids stay visible from inside;
        // hidden bodies fall back to vanilla handling.
        return bodyVisible ? RenderType.entityCutoutNoCull(TEXTURE)
                : super.getRenderType(entity, bodyVisible, translucent, glowing);
    }

    @Override
    protected void scale(EnvyEntity entity, PoseStack pose, float partialTick) {
        // Uniform scaling keeps proportions; changing SCALE also scales where held items and
        // layers land.
        pose.scale(SCALE, SCALE, SCALE);
    }
}
