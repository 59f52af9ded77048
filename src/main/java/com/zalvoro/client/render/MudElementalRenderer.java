/*
 * Renders the mud elemental minion with MudElementalModel baked from its own layer, a 0.6 shadow
 * radius, and one fixed texture for every entity.
 */
package com.zalvoro.client.render;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.RacialMinionEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public class MudElementalRenderer extends MobRenderer<RacialMinionEntity, MudElementalModel> {
    private static final ResourceLocation TEXTURE =
        ZalvoRo.id("textures/entity/racial/mud_elemental.png");

    public MudElementalRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new MudElementalModel(ctx.bakeLayer(ModModelLayers.MUD_ELEMENTAL)), 0.6f);
    }

    @Override
    public ResourceLocation getTextureLocation(RacialMinionEntity entity) {
        return TEXTURE;
    }
}
