/*
 * Renders the observation shield item from an entity model layer that is baked on its first draw
 * and dropped on each resource reload. One lazily created instance is shared through get().
 * renderByItem rebakes the layer if needed, flips the pose, gets a cutout texture buffer, and
 * draws the part.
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

/**
 * Item renderer for the observation shield: draws the baked
 * {@link ModModelLayers#OBSERVATION_SHIELD} layer with a cutout texture.
 */
public class ObservationShieldRenderer extends BlockEntityWithoutLevelRenderer {

    private static final ResourceLocation TEXTURE =
            ZalvoRo.id("textures/entity/angel/observation_shield.png");
    private static ObservationShieldRenderer instance;
    private ModelPart model;

    private ObservationShieldRenderer() {
        super(Minecraft.getInstance().getBlockEntityRenderDispatcher(),
                Minecraft.getInstance().getEntityModels());
    }

    public static ObservationShieldRenderer get() {
        // The instance is created on the first call, because the constructor reads the client's
        // block entity dispatcher and entity models, so those must already exist.
        if (instance == null) instance = new ObservationShieldRenderer();
        return instance;
    }

    @Override
    public void onResourceManagerReload(ResourceManager resourceManager) {
        // Clearing the part makes the next renderByItem bake the layer again from the reloaded
        // model set.
        this.model = null;
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack,
                             MultiBufferSource buffer, int packedLight, int packedOverlay) {
        if (this.model == null) {
            this.model = Minecraft.getInstance().getEntityModels()
                    .bakeLayer(ModModelLayers.OBSERVATION_SHIELD);
        }
        poseStack.pushPose();
        poseStack.scale(1.0F, -1.0F, -1.0F); // flip the entity-model space into item space
        // Glint is layered on only when the stack reports foil.
        VertexConsumer vc = ItemRenderer.getFoilBufferDirect(buffer,
                RenderType.entityCutoutNoCull(TEXTURE), true, stack.hasFoil());
        this.model.render(poseStack, vc, packedLight, packedOverlay);
        // Popping here undoes the flip, so later draws see the caller's pose.
        poseStack.popPose();
    }
}
