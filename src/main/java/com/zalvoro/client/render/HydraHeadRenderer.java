package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.ZalvoRo;
import com.zalvoro.furniture.HydraHeadBlock;
import com.zalvoro.furniture.HydraHeadBlockEntity;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockState;

/** A single hydra head mounted as a block, drawn from the first head of the
 *  hydra entity model. */
public class HydraHeadRenderer implements BlockEntityRenderer<HydraHeadBlockEntity> {

    private static final ResourceLocation TEXTURE = ZalvoRo.id("textures/entity/beast/hydra.png");
    private static final ResourceLocation GLOW = ZalvoRo.id("textures/entity/beast/hydra_glow.png");
    /** Size of the mounted head relative to the entity model. */
    private static final float SCALE = 2f;
    /** How far a wall-mounted head is pushed back toward its wall, in blocks. */
    private static final float WALL_BACK = 0.3125f;

    private final ModelPart head;

    public HydraHeadRenderer(BlockEntityRendererProvider.Context ctx) {
        ModelPart root = ctx.bakeLayer(ModModelLayers.HYDRA);
        // This child path must match the part names in the HYDRA layer, or getChild fails when the
        // renderer is built.
        head = root.getChild("body").getChild("neck0").getChild("neck0b")
                .getChild("neck0c").getChild("head0");
        // Draw the head at the origin with no rotation of its own.
        head.setPos(0, 0, 0);
        head.setRotation(0, 0, 0);
    }

    @Override
    public void render(HydraHeadBlockEntity be, float partialTick, PoseStack pose,
                       MultiBufferSource buffers, int light, int overlay) {
        BlockState state = be.getBlockState();
        // During a block change the state may already belong to another block, and reading FACING
        // would throw.
        if (!(state.getBlock() instanceof HydraHeadBlock)) return;
        Direction facing = state.getValue(HydraHeadBlock.FACING);
        boolean wall = state.getValue(HydraHeadBlock.WALL);
        pose.pushPose();
        // Center in the block; a wall head sits a little higher and backs
        // toward the wall it hangs on.
        pose.translate(0.5, wall ? 0.5 : 0.45, 0.5);
        // Moves the head 5 px (0.3125 of a block) against its facing, toward the supporting wall.
        if (wall) pose.translate(-facing.getStepX() * WALL_BACK, 0.0,
                -facing.getStepZ() * WALL_BACK);
        pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
        // Negative x and y flip the model the way entity renderers do; combined with the
        // 180-degree turn, the face points along FACING.
        pose.scale(-SCALE, -SCALE, SCALE);
        head.render(pose, buffers.getBuffer(RenderType.entityCutoutNoCull(TEXTURE)),
                light, overlay);
        // The glow pass is drawn at full brightness (0xF000F0), so it stays lit whatever the light
        // level.
        head.render(pose, buffers.getBuffer(RenderType.entityTranslucentEmissive(GLOW)),
                0xF000F0, overlay);
        pose.popPose();
    }
}
