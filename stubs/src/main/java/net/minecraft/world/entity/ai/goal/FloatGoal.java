// Stand-in for Minecraft's FloatGoal (the game can't be had here): there is no water physics, so it never runs.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Only water is checked and nothing jumps, unlike Minecraft, which also floats in lava.
        return mob.isInWater();
    }
}
