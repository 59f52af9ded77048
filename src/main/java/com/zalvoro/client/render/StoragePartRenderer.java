package com.zalvoro.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.zalvoro.furniture.FurnitureChestBlock;
import com.zalvoro.furniture.StorageParts;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Draws the moving parts of an openable storage block ({@link StorageParts}): each part's
 * standalone model, moved as far as the block is open. Lids hinge up, doors swing out, drawers and
 * slides move out, corks lift. Parts are authored for a north-facing block and turned to its facing.
 */
public class StoragePartRenderer<T extends BlockEntity & StorageParts.Openable> implements BlockEntityRenderer<T> {

    public StoragePartRenderer(BlockEntityRendererProvider.Context ctx) {}

    @Override
    public void render(T be, float pt, PoseStack pose, MultiBufferSource buf, int light, int overlay) {
        BlockState state = be.getBlockState();
        List<StorageParts.Part> parts = StorageParts.of(state.getBlock());
        // A block with no parts registered draws nothing.
        if (parts == null) return;
        // Blocks without these properties count as north-facing and single.
        Direction facing = state.hasProperty(HorizontalDirectionalBlock.FACING)
                ? state.getValue(HorizontalDirectionalBlock.FACING) : Direction.NORTH;
        ChestType type = state.hasProperty(FurnitureChestBlock.TYPE)
                ? state.getValue(FurnitureChestBlock.TYPE) : ChestType.SINGLE;
        float open = be.getOpenness(pt);
        // Eased so the part starts and stops gently.
        float k = 1.0f - (1.0f - open) * (1.0f - open);

        // k eases open: 0.5 open gives 0.75, and 0 and 1 stay as they are.
        for (StorageParts.Part part : parts) {
            // The model depends on the chest type, so each half of a double chest can draw a
            // different part.
            BakedModel model = Minecraft.getInstance().getModelManager()
                    .getModel(ModelResourceLocation.standalone(part.model(type)));
            pose.pushPose();
            // Turn the north-frame part to the block's facing about the block's centre.
            pose.translate(0.5, 0.0, 0.5);
            // North (toYRot 180) turns 0, south (0) turns 180, east (270) turns -90 and west (90)
            // turns 90.
            pose.mulPose(Axis.YP.rotationDegrees(180 - facing.toYRot()));
            pose.translate(-0.5, 0.0, -0.5);
            // Applied after the facing turn, so every motion runs in the part's north frame.
            move(pose, part, k);
            Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(pose.last(),
                    buf.getBuffer(RenderType.cutout()), state, model, 1.0f, 1.0f, 1.0f, light, overlay);
            pose.popPose();
        }
    }

    /** Moves one part by its motion; x/y/z are its pivot (hinges, cork) or offset (drawers, slides), in pixels. */
    private static void move(PoseStack pose, StorageParts.Part part, float k) {
        // Part positions are given in pixels, 16 to a block.
        float x = part.x() / 16f, y = part.y() / 16f, z = part.z() / 16f;
        // amount is in degrees for lids and doors and in pixels for the rest, scaled by k. The
        // cork ignores x, y and z.
        float amount = part.amount() * k;
        switch (part.motion()) {
            // The lid hinges at the back and its front lifts.
            case LID -> pivot(pose, x, y, z, () -> pose.mulPose(Axis.XP.rotationDegrees(amount)));
            // Doors hinge at their outer edge and swing out of the front (-Z).
            case DOOR_LEFT -> pivot(pose, x, y, z, () -> pose.mulPose(Axis.YP.rotationDegrees(amount)));
            // A right door turns the opposite way to a left one.
            case DOOR_RIGHT -> pivot(pose, x, y, z, () -> pose.mulPose(Axis.YP.rotationDegrees(-amount)));
            // Drawers slide straight out of the front.
            case DRAWER -> pose.translate(x, y, z - amount / 16f);
            // The cork lifts straight up.
            case CORK -> pose.translate(0.0, amount / 16f, 0.0);
            // Slides move sideways off their place.
            case SLIDE -> pose.translate(x + amount / 16f, y, z);
        }
    }

    /**
     * Turns about (x, y, z): move to the hinge, turn, then move back, so the hinge stays still. In
     * any other order the part turns about the block's corner.
     */
    private static void pivot(PoseStack pose, float x, float y, float z, Runnable turn) {
        pose.translate(x, y, z);
        turn.run();
        pose.translate(-x, -y, -z);
    }
}
