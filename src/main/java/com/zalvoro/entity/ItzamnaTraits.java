package com.zalvoro.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;

/**
 * Itzamna's identity: the rider hits, the sky answers. Damage dealt by a
 * player riding their own Itzamna strikes the target with lightning; the
 * beast's own lightning does not trigger another strike.
 */
public final class ItzamnaTraits {

  private ItzamnaTraits() {}

  @SubscribeEvent
  public static void onRiderHit(LivingDamageEvent.Post event) {
    // Zero damage is skipped, and so is the beast's own lightning, so a strike never triggers
    // another.
    if (event.getNewDamage() <= 0.0F || event.getSource().is(BeastEntity.BEAST_LIGHTNING)) {
      return;
    }
    // Only a player riding an Itzamna they own calls the lightning.
    if (!(event.getSource().getEntity() instanceof Player rider)
        || !(rider.getVehicle() instanceof BeastEntity mount)
        || mount.kind() != BeastEntity.Kind.ITZAMNA
        || !mount.isOwnedBy(rider)) {
      return;
    }
    LivingEntity target = event.getEntity();
    if (target == mount || target == rider || !target.isAlive()) {
      return; // never strike the mount, the rider or a dead target.
    }
    mount.strikeLightning(target);
  }
}
