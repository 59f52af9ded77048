package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.RacialMinionEntity;
import com.zalvoro.entity.ShadowDemonEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Shadow Demon renderer built on {@link HumanoidMobRenderer}. While the demon is flat
 *  the model is squashed along Z by {@code FLAT} and the flat textures are used. */
public class ShadowDemonRenderer extends HumanoidMobRenderer<RacialMinionEntity, ShadowDemonModel> {
    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/racial/shadow_demon.png");
    private static final ResourceLocation TEXTURE_FLAT = ZalvoRo.id("textures/entity/racial/shadow_demon_flat.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/racial/shadow_demon_glow.png");
    private static final ResourceLocation GLOW_FLAT = ZalvoRo.id("textures/entity/racial/shadow_demon_flat_glow.png");
    /**
     * Z scale applied while flat. It is public so other code can match the squash.
     */
    public static final float FLAT = 0.06F;

    public ShadowDemonRenderer(EntityRendererProvider.Context ctx) {
        // The last argument is the shadow radius.
        super(ctx, new ShadowDemonModel(ctx.bakeLayer(ModModelLayers.SHADOW_DEMON)), 0.5f);
        // Glow layer; uses the flat glow mask while the demon is flat.
        addLayer(new GlowLayer<>(this, e -> e instanceof ShadowDemonEntity sd && sd.isFlat() ? GLOW_FLAT : GLOW));
    }

    @Override
    protected void scale(RacialMinionEntity entity, PoseStack pose, float partialTick) {
        // Only Z is scaled. Height and width stay the same, and the rest of the pose is left as
        // the superclass leaves it.
        if (entity instanceof ShadowDemonEntity sd && sd.isFlat()) pose.scale(1f, 1f, FLAT);
    }

    @Override
    public ResourceLocation getTextureLocation(RacialMinionEntity entity) {
        // Must agree with the glow layer's choice, so that the base texture and the glow mask
        // switch together.
        return entity instanceof ShadowDemonEntity sd && sd.isFlat() ? TEXTURE_FLAT : TEXTURE;
    }
}
