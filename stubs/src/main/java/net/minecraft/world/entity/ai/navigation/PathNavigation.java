// Stand-in for Minecraft's PathNavigation (the game can't be had here): no pathfinding, so moves do nothing.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    public boolean moveTo(double x, double y, double z, double speed) {
        return false;
    }

    public boolean moveTo(Entity entity, double speed) {
        return false;
    }

    /**
     * Always true; Minecraft gives false while a path runs.
     */
    public boolean isDone() {
        return true;
    }

    public void stop() {
    }

    public void tick() {
    }

    public void setCanFloat(boolean canFloat) {
    }
}
