// Stand-in for Minecraft's FlyingPathNavigation (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) {
        super(mob, level);
    }

    /**
     * Door flags are ignored here; Minecraft keeps them for pathfinding.
     */
    public void setCanOpenDoors(boolean canOpenDoors) {
    }

    public void setCanPassDoors(boolean canPassDoors) {
    }
}
