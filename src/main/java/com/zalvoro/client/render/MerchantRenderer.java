/*
 * Renders merchants either as a human figure with a skin key chosen from the merchant type, or
 * through a nested villager renderer. isVillagerLook() is checked on every call to render and
 * getTextureLocation, so the model drawn and the texture reported always follow the same branch.
 * The villager branch uses the vanilla villager model, texture and profession layer, scaled down
 * slightly.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;

import net.minecraft.client.model.VillagerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.resources.ResourceLocation;

/**
 * Merchants render with a per-type human skin, or as a plain villager
 * when flagged for the villager look.
 */
public class MerchantRenderer extends HumanRenderer<MerchantEntity> {
    private final VillagerLook villager;

    public MerchantRenderer(EntityRendererProvider.Context context) {
        // The skin function is handed to the superclass and maps each entity to a texture key.
        super(context, MerchantRenderer::skin);
        this.villager = new VillagerLook(context);
    }

    private static String skin(MerchantEntity entity) {
        MerchantType type = entity.getMerchantType();
        // WEAPONSMITH, ARMORER, ALCHEMIST and ARCANIST map to "merchant_" plus their id. Any other
        // type falls back to the weaponsmith skin.
        return switch (type) {
            case WEAPONSMITH, ARMORER, ALCHEMIST, ARCANIST -> "merchant_" + type.id;
            default -> "merchant_weaponsmith";
        };
    }

    @Override
    public void render(MerchantEntity entity, float yaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffers, int light) {
        // The flag is read each frame, so a merchant can switch looks without being rebuilt.
        if (entity.isVillagerLook()) {
            villager.render(entity, yaw, partialTick, poseStack, buffers, light);
        } else {
            super.render(entity, yaw, partialTick, poseStack, buffers, light);
        }
    }

    @Override
    public ResourceLocation getTextureLocation(MerchantEntity entity) {
        return entity.isVillagerLook() ? villager.getTextureLocation(entity) : super.getTextureLocation(entity);
    }

    private static class VillagerLook extends MobRenderer<MerchantEntity, VillagerModel<MerchantEntity>> {
        private static final ResourceLocation TEXTURE =
            ResourceLocation.withDefaultNamespace("textures/entity/villager/villager.png");

        VillagerLook(EntityRendererProvider.Context context) {
            // This uses the vanilla villager layer with a shadow radius of 0.5.
            super(context,
                new VillagerModel<>(context.bakeLayer(ModelLayers.VILLAGER)),
                0.5f);
            // The raw cast lets the profession layer, typed for villager models, attach to this
            // MerchantEntity renderer.
            addLayer((RenderLayer) new VillagerProfessionLayer<>(this, context.getResourceManager(), "villager"));
        }

        @Override
        public ResourceLocation getTextureLocation(MerchantEntity entity) {
            return TEXTURE;
        }

        @Override
        protected void scale(MerchantEntity entity, PoseStack poseStack, float partialTick) {
            // The model is shrunk uniformly to 15/16 of its size.
            poseStack.scale(0.9375F, 0.9375F, 0.9375F);
        }
    }
}
