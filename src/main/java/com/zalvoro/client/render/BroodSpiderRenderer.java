/*
 * Renders racial minions with the brood spider model and a 0.9 shadow, drawing a base texture and
 * a glow layer. Both textures come from tex, which names them after the spider's variant.
 */
package com.zalvoro.client.render;

import com.zalvoro.entity.BroodSpiderEntity;
import com.zalvoro.entity.RacialMinionEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * A brood spider, with one texture and glow texture per variant.
 */
public class BroodSpiderRenderer extends MobRenderer<RacialMinionEntity, BroodSpiderModel> {

    public BroodSpiderRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new BroodSpiderModel(ctx.bakeLayer(ModModelLayers.BROOD_SPIDER)), 0.9f);
        // With the "_glow" suffix, a mauve spider resolves to
        // textures/entity/brood_spider_mauve_glow.png.
        addLayer(new GlowLayer<RacialMinionEntity, BroodSpiderModel>(this,
                e -> tex(e, "_glow")));
    }

    /** Dead spiders roll fully onto their backs. */
    @Override
    protected float getFlipDegrees(RacialMinionEntity e) { return 180f; }

    private static net.minecraft.resources.ResourceLocation tex(RacialMinionEntity e, String suffix) {
        // Any minion that is not a BroodSpiderEntity falls back to the mauve variant.
        String v = e instanceof BroodSpiderEntity b ? b.variant() : "mauve";
        return TexCache.id("textures/entity/brood_spider_" + v + suffix + ".png");
    }

    @Override
    public net.minecraft.resources.ResourceLocation getTextureLocation(RacialMinionEntity e) { return tex(e, ""); }
}
