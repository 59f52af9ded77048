// Stand-in for Minecraft's Rotation (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import java.util.List;
import net.minecraft.core.Direction;

public enum Rotation {
    NONE, CLOCKWISE_90, CLOCKWISE_180, COUNTERCLOCKWISE_90;

    public Direction rotate(Direction dir) {
        List<Direction> ring = List.of(Direction.NORTH, Direction.EAST, Direction.SOUTH, Direction.WEST);
        int i = ring.indexOf(dir);
        if (i < 0) return dir;
        return ring.get((i + ordinal()) % 4);
    }
}
