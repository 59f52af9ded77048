// Stand-in for Minecraft's ZombifiedPiglin (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class ZombifiedPiglin extends Zombie implements net.minecraft.world.entity.NeutralMob {
    public ZombifiedPiglin(EntityType<? extends ZombifiedPiglin> type, Level level) {
        super(type, level);
    }

    /**
     * Empty here, so no anger ever starts, unlike the game's.
     */
    @Override
    public void startPersistentAngerTimer() {
    }

    @Override
    public void setPersistentAngerTarget(@javax.annotation.Nullable java.util.UUID target) {
    }
}
