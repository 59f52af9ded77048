package com.zalvoro.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * An entity that can be owned by a player, identified by the owner's UUID.
 */
public interface IOwnedMinion {
  @Nullable
  UUID getOwnerUUID();

  void setOwnerUUID(@Nullable UUID owner);

  /** The entity's level, used to look up the owner. */
  Level level();

  @Nullable
  default Player getOwnerPlayer() {
    UUID id = getOwnerUUID();
    // Null when there is no owner or the owner is not in this level.
    return id == null ? null : level().getPlayerByUUID(id);
  }
}
