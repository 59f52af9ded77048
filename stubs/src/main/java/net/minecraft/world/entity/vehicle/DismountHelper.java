// Stand-in for Minecraft's DismountHelper (the game can't be had here): without collision shapes every spot counts as free.
package net.minecraft.world.entity.vehicle;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class DismountHelper {
    @Nullable
    public static Vec3 findSafeDismountLocation(EntityType<?> type, Level level, BlockPos pos, boolean onlySafe) {
        return Vec3.atBottomCenterOf(pos);
    }
}
