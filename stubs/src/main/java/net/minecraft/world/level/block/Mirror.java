// Stand-in for Minecraft's Mirror (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Rotation getRotation(Direction dir) {
        boolean alongZ = dir == Direction.NORTH || dir == Direction.SOUTH;
        boolean alongX = dir == Direction.EAST || dir == Direction.WEST;
        if (this == LEFT_RIGHT && alongZ) return Rotation.CLOCKWISE_180;
        if (this == FRONT_BACK && alongX) return Rotation.CLOCKWISE_180;
        return Rotation.NONE;
    }
}
