// Stand-in for NeoForge's CriticalHitEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;

public class CriticalHitEvent extends PlayerEvent {
    private final Entity target;
    /**
     * The multiplier is fixed at construction in this stub, while NeoForge lets listeners change
     * it with setDamageMultiplier.
     */
    private final float damageMultiplier;
    private boolean criticalHit;

    public CriticalHitEvent(Player player, Entity target, float damageMultiplier, boolean isCriticalHit) {
        super(player);
        this.target = target;
        this.damageMultiplier = damageMultiplier;
        this.criticalHit = isCriticalHit;
    }

    public Entity getTarget() {
        return target;
    }

    public float getDamageMultiplier() {
        return damageMultiplier;
    }

    public boolean isCriticalHit() {
        return criticalHit;
    }

    public void setCriticalHit(boolean isCriticalHit) {
        this.criticalHit = isCriticalHit;
    }
}
