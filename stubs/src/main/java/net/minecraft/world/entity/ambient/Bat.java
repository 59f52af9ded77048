// Stand-in for Minecraft's Bat (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.entity.ambient;

import net.minecraft.world.entity.AnimationState;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Bat extends AmbientCreature {
    public Bat(EntityType<? extends Bat> type, Level level) {
        super(type, level);
    }

    public final AnimationState flyAnimationState = new AnimationState();
    private boolean resting;

    public void setResting(boolean resting) {
        this.resting = resting;
    }
}
