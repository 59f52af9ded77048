/*
 * Draws the death knight shield as an item from a model layer baked on first use. The baked part
 * is cached until a resource reload clears it, and the next render bakes it again. The one
 * renderer instance is created lazily by get(), so the Minecraft client must already exist the
 * first time get() is called.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.zalvoro.ZalvoRo;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class DeathKnightShieldRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/undead/death_knight_shield.png");

    /**
     * This is filled on the first call to get(). The constructor reads the client's block entity
     * render dispatcher and entity models.
     */
    private static DeathKnightShieldRenderer instance;

    // Baked model, dropped on resource reload.
    private ModelPart model;

    private DeathKnightShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
              Minecraft.getInstance().getEntityModels());
    }

    public static DeathKnightShieldRenderer get() {
        if (instance == null) {
            instance = new DeathKnightShieldRenderer();
        }
        return instance;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        this.model = null; // re-bake lazily on next render
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext displayContext,
                             PoseStack poseStack, MultiBufferSource buffer,
                             int packedLight, int packedOverlay) {
        if (this.model == null) {
            // Baking here rather than in the constructor lets a reload drop the model and have it
            // rebuilt from the new entity models.
            this.model = Minecraft.getInstance().getEntityModels()
                    .bakeLayer(ModModelLayers.DEATH_KNIGHT_SHIELD);
        }

        poseStack.pushPose();

        // Flip Y and Z of the baked model for item rendering.
        poseStack.scale(1.0F, -1.0F, -1.0F);

        // The glint is layered on only when the stack reports foil.
        VertexConsumer vc = ItemRenderer.getFoilBufferDirect(
                buffer,
                RenderType.entityCutoutNoCull(TEXTURE),
                true,
                stack.hasFoil()
        );
        this.model.render(poseStack, vc, packedLight, packedOverlay);

        // This pop balances the push, so the flip never reaches the caller's pose stack.
        poseStack.popPose();
    }
}
