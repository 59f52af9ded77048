/*
 * Renders the victim angel with a VictimAngelModel baked from the VICTIM_ANGEL layer and a fixed
 * texture. The renderer casts a 0.4 shadow and carries an extra GlowLayer given the GLOW texture.
 * The scale hook shrinks the whole model evenly by SCALE.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.VictimAngelEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class VictimAngelRenderer extends MobRenderer<VictimAngelEntity, VictimAngelModel<VictimAngelEntity>> {

    public static final ResourceLocation TEXTURE =
            ZalvoRo.id("textures/entity/angel/victim_angel.png");

    /** Texture de surimpression lumineuse. */
    public static final ResourceLocation GLOW =
            ZalvoRo.id("textures/entity/angel/victim_angel_glow.png");

    /** Échelle de rendu du modèle (−25 %). */
    public static final float SCALE = 0.75F;

    public VictimAngelRenderer(EntityRendererProvider.Context ctx) {
        // 0.4F is the shadow radius passed to MobRenderer.
        super(ctx, new VictimAngelModel<>(ctx.bakeLayer(ModModelLayers.VICTIM_ANGEL)), 0.4F);
        // The lambda ignores its entity argument and always returns GLOW.
        addLayer(new GlowLayer<>(this, e -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(VictimAngelEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(VictimAngelEntity entity, PoseStack pose, float partialTick) {
        // The same factor on all three axes keeps the model's proportions while shrinking it to
        // 75%.
        pose.scale(SCALE, SCALE, SCALE);
    }
}
