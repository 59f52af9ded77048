package com.zalvoro.entity;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.EffectParticleModificationEvent;

/**
 * Invisible is invisible: an invisible entity emits no effect particles.
 */
public final class InvisibleParticles {

  private InvisibleParticles() {}

  @SubscribeEvent
  public static void onEffectParticles(EffectParticleModificationEvent event) {
    // Hides the effect particles of anything invisible, this mod's shadows included.
    if (event.getEntity().isInvisible()) {
      event.setVisible(false);
    }
  }
}
