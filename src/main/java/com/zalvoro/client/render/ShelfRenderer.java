/*
 * Draws each non-empty shelf slot's item at the spot its shelf kind defines for that slot, turned
 * to match the block's facing. Spot x and z are stored for a north-facing shelf and converted to
 * block coordinates by ShelfBlock.toBlock, while the spot's y is used directly. Each item gets its
 * own push/pop so its transforms stay out of the next slot.
 */
package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.furniture.ShelfBlock;
import com.zalvoro.furniture.ShelfBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws a shelf's items at their slot spots. Wall shelves use a scale of 0.42,
 * other kinds 0.36; items with a 3D GUI model are lifted less than flat ones.
 */
public class ShelfRenderer implements BlockEntityRenderer<ShelfBlockEntity> {
    public ShelfRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(ShelfBlockEntity be, float pt, PoseStack pose, MultiBufferSource buf, int light, int overlay) {
        if (!(be.getBlockState().getBlock() instanceof ShelfBlock shelf)) return;
        Direction facing = be.getBlockState().getValue(ShelfBlock.FACING);
        ItemRenderer ir = Minecraft.getInstance().getItemRenderer();

        // Wall shelves draw items larger than the other kinds.
        float scale = shelf.kind() == ShelfBlock.Kind.WALL ? 0.42f : 0.36f;

        // Stops at the smaller of the slot count and the spot count, so slots without a defined
        // spot are never drawn.
        for (int i = 0; i < be.size() && i < shelf.kind().spots.length; i++) {
            ItemStack stack = be.getItem(i);
            if (stack.isEmpty()) continue;

            double[] s = shelf.kind().spots[i];                       // north-frame (x, y, z)
            double[] b = ShelfBlock.toBlock(s[0], s[2], facing); // -> block frame
            BakedModel model = ir.getModel(stack, be.getLevel(), null, 0);
            boolean block3d = model.isGui3d();

            pose.pushPose();
            // Spots are in sixteenths of a block. A flat item on a wall shelf sits 0.42 × 0.5 =
            // 0.21 above its spot; a 3D one sits 0.105 above.
            pose.translate(b[0] / 16.0, s[1] / 16.0 + scale * (block3d ? 0.25 : 0.5), b[1] / 16.0);
            pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
            pose.scale(scale, scale, scale);
            // Adding the slot index to the block position gives each slot on the same shelf its
            // own seed.
            ir.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buf,
                    be.getLevel(), (int) be.getBlockPos().asLong() + i);
            pose.popPose();
        }
    }
}
