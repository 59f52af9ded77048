// Stand-in for NeoForge's EffectParticleModificationEvent (the host can't be had here): only what this mod calls, kept plain.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;

public class EffectParticleModificationEvent extends LivingEvent {
    private boolean visible;

    public EffectParticleModificationEvent(LivingEntity entity, boolean visible) {
        super(entity);
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
