package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.furniture.ItemHolderBlockEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/**
 * Draws the one item a plate or display stand holds: lying flat on the plate's top, or standing
 * upright on the stand's top.
 */
public class ItemHolderRenderer implements BlockEntityRenderer<ItemHolderBlockEntity> {

    /** Top of the holder's shape, in pixels (plate 1.5, stand 8). */
    private final float top;
    /** Whether the item lies flat instead of standing upright. */
    private final boolean flat;
    /**
     * Uniform scale applied to the item model.
     */
    private final float scale;

    private ItemHolderRenderer(float top, boolean flat, float scale) {
        this.top = top;
        this.flat = flat;
        this.scale = scale;
    }

    /** The plate: the item lies flat just above its 1.5-pixel top. */
    public static ItemHolderRenderer plate(BlockEntityRendererProvider.Context ctx) {
        return new ItemHolderRenderer(1.5f, true, 0.5f);
    }

    /** The display stand: the item stands upright on its 8-pixel top. */
    public static ItemHolderRenderer stand(BlockEntityRendererProvider.Context ctx) {
        return new ItemHolderRenderer(8.0f, false, 0.55f);
    }

    @Override
    public void render(ItemHolderBlockEntity be, float pt, PoseStack pose, MultiBufferSource buf, int light, int overlay) {
        // An empty holder draws nothing.
        if (be.isEmpty()) return;
        ItemStack stack = be.getItem();
        ItemRenderer ir = Minecraft.getInstance().getItemRenderer();
        // The push and pop keep these transforms from leaking into later block entities.
        pose.pushPose();
        if (flat) {
            // Just above the plate, turned to lie face up.
            pose.translate(0.5, top / 16.0 + 0.02, 0.5);
            pose.mulPose(Axis.XP.rotationDegrees(90f));
        } else {
            // Centred so its lower half rests on the stand's top.
            pose.translate(0.5, top / 16.0 + scale * 0.5, 0.5);
        }
        pose.scale(scale, scale, scale);
        // The block position, cast to int, is the seed, so each holder's item looks the same every
        // frame.
        ir.renderStatic(stack, ItemDisplayContext.FIXED, light, overlay, pose, buf,
                be.getLevel(), (int) be.getBlockPos().asLong());
        pose.popPose();
    }
}
