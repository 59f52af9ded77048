/*
 * Draws a thrown dagger entity as its item, turned to the entity's interpolated yaw and pitch and
 * spun while it is not stuck. The rotations are pushed onto the pose stack and popped before the
 * base renderer runs.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.entity.ThrownDaggerEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;

/** A thrown dagger: the item spins while in flight and holds still once stuck. */
public class ThrownDaggerRenderer extends EntityRenderer<ThrownDaggerEntity> {

    private final ItemRenderer items;

    public ThrownDaggerRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownDaggerEntity e, float yaw, float tick, PoseStack pose,
                       MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Interpolating between the previous and current rotation by the partial tick keeps the
        // turn smooth between game ticks.
        pose.mulPose(Axis.YP.rotationDegrees(Mth.lerp(tick, e.yRotO, e.getYRot()) - 90f));
        pose.mulPose(Axis.ZP.rotationDegrees(Mth.lerp(tick, e.xRotO, e.getXRot()) - 45f));
        if (!e.stuck()) {
            // The spin is 45 degrees per tick, a full turn every 8 ticks; adding the partial tick
            // keeps it smooth between ticks.
            pose.mulPose(Axis.ZP.rotationDegrees(-(e.tickCount + tick) * 45f));
        }
        // The entity id is passed as the item render seed.
        items.renderStatic(e.shownItem(), ItemDisplayContext.FIXED, light,
                OverlayTexture.NO_OVERLAY, pose, buffers, e.level(), e.getId());
        // Popping before super.render keeps the dagger's rotations off whatever the base renderer
        // draws.
        pose.popPose();
        super.render(e, yaw, tick, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownDaggerEntity entity) {
        // The item is rendered with its own textures.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
