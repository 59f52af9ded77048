/*
 * Draws the village chief with the vanilla VillagerModel class, baked from the VILLAGE_CHIEF
 * layer. It uses a single fixed texture and a 0.5 shadow radius. The scale hook shrinks the model
 * evenly to 15/16 of its size.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.ZalvoRo;
import com.zalvoro.human.VillageChiefEntity;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Rendu du chef de village : modèle de villageois avec moustache, légèrement réduit.
 */
public class VillageChiefRenderer extends MobRenderer<VillageChiefEntity, VillagerModel<VillageChiefEntity>> {

    private static final ResourceLocation TEXTURE =
            ZalvoRo.id("textures/entity/village_chief.png");

    public VillageChiefRenderer(EntityRendererProvider.Context ctx) {
        // 0.5F is the shadow radius passed to MobRenderer.
        super(ctx, new VillagerModel<>(ctx.bakeLayer(ModModelLayers.VILLAGE_CHIEF)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(VillageChiefEntity entity) {
        return TEXTURE;
    }

    @Override
    protected void scale(VillageChiefEntity entity, PoseStack pose, float partialTick) {
        // 0.9375 equals 15/16. Using it on every axis keeps the villager's proportions.
        pose.scale(0.9375F, 0.9375F, 0.9375F);
    }
}
