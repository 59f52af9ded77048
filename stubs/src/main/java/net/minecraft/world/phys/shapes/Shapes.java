// Stand-in for Minecraft's Shapes (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.phys.shapes;

import java.util.List;

public class Shapes {
    private static final VoxelShape EMPTY = new VoxelShape(List.of());
    private static final VoxelShape BLOCK = new VoxelShape(List.<double[]>of(new double[] {0, 0, 0, 1, 1, 1}));

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // A minimum above its maximum gives the empty shape here, where the game's Shapes.box
        // throws IllegalArgumentException.
        if (minX >= maxX || minY >= maxY || minZ >= maxZ) return EMPTY;
        return new VoxelShape(List.<double[]>of(new double[] {minX, minY, minZ, maxX, maxY, maxZ}));
    }

    public static VoxelShape or(VoxelShape first, VoxelShape... others) {
        List<double[]> all = first.boxes();
        for (VoxelShape s : others) all.addAll(s.boxes);
        return new VoxelShape(all);
    }
}
