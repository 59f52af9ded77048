package com.zalvoro.cemetery;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** VoxelShape rotation for the four-directional graves. */
final class GraveShapes {

    private GraveShapes() {}

    /**
     * Builds a facing-aware shape from north-oriented (x0, y0, z0, x1, y1, z1)
     * boxes in pixels, rotated around the block's vertical axis.
     */
    static VoxelShape rotated(Direction facing, double[]... boxes) {
        VoxelShape shape = Shapes.empty();
        for (double[] b : boxes) {
            double x0 = b[0], y0 = b[1], z0 = b[2], x1 = b[3], y1 = b[4], z1 = b[5];
            VoxelShape part = switch (facing) {
                // South is a 180-degree turn: both x and z are mirrored, and min and max swap so
                // each box stays well ordered.
                case SOUTH -> Block.box(16 - x1, y0, 16 - z1, 16 - x0, y1, 16 - z0);
                // East and west are quarter turns that swap the x and z axes; the mirrored axis
                // differs, so they are not interchangeable.
                case EAST -> Block.box(16 - z1, y0, x0, 16 - z0, y1, x1);
                case WEST -> Block.box(z0, y0, 16 - x1, z1, y1, 16 - x0);
                // North and the vertical directions use the boxes unchanged.
                default -> Block.box(x0, y0, z0, x1, y1, z1);
            };
            shape = Shapes.or(shape, part);
        }
        return shape;
    }
}
