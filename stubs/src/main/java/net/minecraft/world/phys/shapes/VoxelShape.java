// Stand-in for Minecraft's VoxelShape (the host can't be had here): a plain union of boxes in block units, no collision engine.
package net.minecraft.world.phys.shapes;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    // Each box is {minX, minY, minZ, maxX, maxY, maxZ} within one block (0..1).
    final List<double[]> boxes;

    VoxelShape(List<double[]> boxes) {
        this.boxes = List.copyOf(boxes);
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    // Whether one of the boxes covers the whole side of the block facing that way.
    public boolean coversFace(Direction face) {
        for (double[] b : boxes) {
            boolean full = switch (face.getAxis()) {
                case X -> b[1] <= 0 && b[4] >= 1 && b[2] <= 0 && b[5] >= 1 && (face == Direction.EAST ? b[3] >= 1 : b[0] <= 0);
                case Y -> b[0] <= 0 && b[3] >= 1 && b[2] <= 0 && b[5] >= 1 && (face == Direction.UP ? b[4] >= 1 : b[1] <= 0);
                default -> b[0] <= 0 && b[3] >= 1 && b[1] <= 0 && b[4] >= 1 && (face == Direction.SOUTH ? b[5] >= 1 : b[2] <= 0);
            };
            if (full) return true;
        }
        return false;
    }

    public List<AABB> toAabbs() {
        List<AABB> out = new ArrayList<>();
        for (double[] b : boxes) out.add(new AABB(b[0], b[1], b[2], b[3], b[4], b[5]));
        return out;
    }

    List<double[]> boxes() {
        return new ArrayList<>(boxes);
    }
}
