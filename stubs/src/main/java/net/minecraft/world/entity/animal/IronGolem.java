// Stand-in for Minecraft's IronGolem (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class IronGolem extends AbstractGolem {
    public IronGolem(EntityType<? extends IronGolem> type, Level level) {
        super(type, level);
    }

    private boolean playerCreated;

    /**
     * Always false in this stub, as nothing here sets it.
     */
    public boolean isPlayerCreated() {
        return playerCreated;
    }
}
