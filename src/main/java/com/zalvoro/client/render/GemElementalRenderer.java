/*
 * Draws the gem elemental mob, using a translucent body render type so the texture's alpha blends,
 * plus a GlowLayer that overlays the GLOW texture.
 */
package com.zalvoro.client.render;

import com.zalvoro.ZalvoRo;
import com.zalvoro.tomb.GemElementalEntity;

import javax.annotation.Nullable;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class GemElementalRenderer extends MobRenderer<GemElementalEntity, GemElementalModel> {
    private static final ResourceLocation TEXTURE =
            ZalvoRo.id("textures/entity/great_tomb/gem_elemental.png");
    private static final ResourceLocation GLOW =
            ZalvoRo.id("textures/entity/great_tomb/gem_elemental_glow.png");

    public GemElementalRenderer(EntityRendererProvider.Context ctx) {
        // The 0.4f is the shadow radius passed to MobRenderer.
        super(ctx, new GemElementalModel(ctx.bakeLayer(ModModelLayers.GEM_ELEMENTAL)), 0.4f);
        // glow overlay layer
        this.addLayer(new GlowLayer<>(this, entity -> GLOW));
    }

    @Override
    public ResourceLocation getTextureLocation(GemElementalEntity entity) {
        return TEXTURE;
    }

    /** Render the body translucent when visible; otherwise defer to the default render type. */
    @Override
    protected @Nullable RenderType getRenderType(GemElementalEntity entity, boolean bodyVisible,
                                                 boolean translucent, boolean glowing) {
        // A visible body gets entityTranslucent on TEXTURE. Otherwise the decision goes to the
        // superclass, whose result may be null, as the annotation allows.
        return bodyVisible ? RenderType.entityTranslucent(TEXTURE)
                : super.getRenderType(entity, bodyVisible, translucent, glowing);
    }
}
