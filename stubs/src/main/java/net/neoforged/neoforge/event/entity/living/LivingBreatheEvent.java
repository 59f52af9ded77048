// Stand-in for NeoForge's LivingBreatheEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class LivingBreatheEvent extends LivingEvent {
    private boolean canBreathe;

    public LivingBreatheEvent(LivingEntity entity, boolean canBreathe) {
        super(entity);
        this.canBreathe = canBreathe;
    }

    public void setCanBreathe(boolean canBreathe) {
        this.canBreathe = canBreathe;
    }
}
