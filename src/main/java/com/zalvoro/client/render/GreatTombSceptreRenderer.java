/*
 * Draws the sceptre entity as its held item stack, floating, bobbing and spinning, with a small
 * shadow. When the stack is empty, no item is drawn, but the base entity rendering still runs.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.tomb.GreatTombSceptreEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Renders the sceptre entity's item as an enlarged, bobbing and spinning
 *  item model. */
public class GreatTombSceptreRenderer extends EntityRenderer<GreatTombSceptreEntity> {

    public static final float SCALE = 1.6F;

    public GreatTombSceptreRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.25F;
    }

    @Override
    public void render(GreatTombSceptreEntity entity, float yaw, float partialTick,
                       PoseStack pose, MultiBufferSource buffers, int light) {
        ItemStack stack = entity.item();
        if (!stack.isEmpty()) {
            pose.pushPose();
            // Adding partialTick to tickCount keeps the motion smooth between ticks.
            float t = entity.tickCount + partialTick;
            // The item bobs ±0.05 around a height of 0.9, with a period of 2π / 0.1, about 63
            // ticks.
            pose.translate(0.0, 0.9 + Mth.sin(t * 0.1F) * 0.05, 0.0);
            // At 3 degrees per tick the item makes a full turn every 120 ticks.
            pose.mulPose(Axis.YP.rotationDegrees(t * 3.0F));
            // The 45° tilt is applied after the spin, so it turns with the item. The scale comes
            // last, so the bob height is measured in unscaled units.
            pose.mulPose(Axis.ZP.rotationDegrees(45.0F));
            pose.scale(SCALE, SCALE, SCALE);
            // Passing the entity id as the seed gives each sceptre a stable render seed.
            Minecraft.getInstance().getItemRenderer().renderStatic(
                    stack, ItemDisplayContext.NONE, light, OverlayTexture.NO_OVERLAY,
                    pose, buffers, entity.level(), entity.getId());
            // popPose undoes these transforms before super.render draws anything else, such as a
            // name tag.
            pose.popPose();
        }
        super.render(entity, yaw, partialTick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(GreatTombSceptreEntity entity) {
        // The item renderer supplies its own textures, so this atlas location only fills the
        // renderer's required method.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
