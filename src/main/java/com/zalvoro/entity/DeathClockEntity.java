package com.zalvoro.entity;

import com.zalvoro.registry.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/**
 * A clock marker placed in the world with a synced lifetime. It does not
 * collide, cannot be picked or pushed, is never saved, and removes itself
 * shortly after its lifetime has run out.
 */
public class DeathClockEntity extends Entity {
  private static final EntityDataAccessor<Integer> DATA_LIFETIME =
      SynchedEntityData.defineId(DeathClockEntity.class, EntityDataSerializers.INT);

  public DeathClockEntity(EntityType<? extends DeathClockEntity> type, Level level) {
    super(type, level);
    // noPhysics stops it from colliding with or being moved by blocks.
    this.noPhysics = true;
  }

  public static DeathClockEntity spawn(Level level, double x, double y, double z,
      float yaw, int lifetime) {
    DeathClockEntity e = new DeathClockEntity(ModEntities.DEATH_CLOCK.get(), level);
    e.moveTo(x, y, z, yaw, 0);
    // Set before addFreshEntity, so the lifetime is in place when the entity is added.
    e.entityData.set(DATA_LIFETIME, lifetime);
    level.addFreshEntity(e);
    return e;
  }

  public int getLifetime() {
    return this.entityData.get(DATA_LIFETIME);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    // Default lifetime of 240 ticks when spawn() doesn't set one.
    builder.define(DATA_LIFETIME, 240);
  }

  @Override
  public void tick() {
    super.tick();
    // Compared with tickCount, so a lifetime of 240 removes it after tick 250. Only the server
    // discards it; clients drop it through the removal sync.
    if (!this.level().isClientSide && this.tickCount > this.getLifetime() + 10) {
      // Lifetime over (plus a short grace) — remove the marker.
      this.discard();
    }
  }

  @Override
  public AABB getBoundingBoxForCulling() {
    // Culling box widened by 4 blocks each way, so the marker keeps rendering while its own small
    // box is off-screen.
    return this.getBoundingBox().inflate(4);
  }

  @Override
  public boolean isPickable() {
    return false;
  }

  @Override
  public boolean isPushable() {
    return false;
  }

  @Override
  protected void readAdditionalSaveData(CompoundTag tag) {
  }

  @Override
  protected void addAdditionalSaveData(CompoundTag tag) {
  }

  @Override
  public boolean shouldBeSaved() {
    // Never written to disk, so the empty save methods lose nothing and a reload never brings back
    // a stale clock.
    return false;
  }
}
