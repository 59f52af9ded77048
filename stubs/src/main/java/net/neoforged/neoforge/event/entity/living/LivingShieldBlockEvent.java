// Stand-in for NeoForge's LivingShieldBlockEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.common.damagesource.DamageContainer;

public class LivingShieldBlockEvent extends LivingEvent {
    private final DamageContainer container;
    /**
     * Fixed when built; NeoForge lets handlers change it with setBlocked.
     */
    private final boolean blocked;

    public LivingShieldBlockEvent(LivingEntity blocker, DamageContainer container, boolean originalBlocked) {
        super(blocker);
        this.container = container;
        this.blocked = originalBlocked;
    }

    public DamageSource getDamageSource() {
        return container.getSource();
    }

    public boolean getBlocked() {
        return blocked;
    }
}
