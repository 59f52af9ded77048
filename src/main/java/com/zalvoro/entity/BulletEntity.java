package com.zalvoro.entity;

import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModParticles;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Bullet — a straight, gravity-free projectile that damages what it hits and
 * despawns after {@link #LIFE} ticks if it hits nothing.
 */
public class BulletEntity extends ThrowableItemProjectile {

    /** Ticks before the bullet despawns if it never hits anything. */
    public static final int LIFE = 60;

    /**
     * Synced so that clients can render heavy shots differently; piercing and damage stay
     * server-side fields only.
     */
    private static final EntityDataAccessor<Boolean> DATA_HEAVY =
            SynchedEntityData.defineId(BulletEntity.class, EntityDataSerializers.BOOLEAN);

    /** Damage dealt on hit. */
    private float damage = 10.0F;

    /** One-shot flash guard — see {@link #takeFlash()}. */
    private boolean flashed;

    /** Piercing flag — see {@link #setPiercing}. */
    private boolean piercing;

    public BulletEntity(EntityType<? extends BulletEntity> type, Level level) {
        super(type, level);
    }

    public BulletEntity(Level level, LivingEntity shooter) {
        super(ModEntities.BULLET.get(), shooter, level);
        // Only this shooter constructor sets no-gravity. getDefaultGravity() returning 0 also
        // keeps bullets built with the type constructor straight.
        this.setNoGravity(true);
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEAVY, false);
    }

    /** Set the per-hit damage applied by {@link #onHitEntity}. */
    public void setDamage(float damage) {
        this.damage = damage;
    }

    /** Marks the bullet as piercing. */
    public void setPiercing(boolean piercing) {
        this.piercing = piercing;
    }

    /** See {@link #setPiercing(boolean)}. */
    public boolean isPiercing() {
        return this.piercing;
    }

    /** Marks the bullet as a heavy shot; synced to clients. */
    public void setHeavy(boolean heavy) {
        this.entityData.set(DATA_HEAVY, heavy);
    }

    /** See {@link #setHeavy(boolean)}. */
    public boolean isHeavy() {
        return this.entityData.get(DATA_HEAVY);
    }

    /**
     * Plays the firing sounds at the shooter; heavy shots are louder and lower-pitched.
     */
    public static void muzzle(Level level, LivingEntity shooter, boolean heavy) {
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                SoundEvents.FIREWORK_ROCKET_BLAST, SoundSource.PLAYERS,
                heavy ? 0.9F : 0.6F, (heavy ? 1.25F : 1.7F) + shooter.getRandom().nextFloat() * 0.15F);
        level.playSound(null, shooter.getX(), shooter.getY(), shooter.getZ(),
                SoundEvents.BREEZE_SHOOT, SoundSource.PLAYERS,
                heavy ? 0.7F : 0.45F, heavy ? 1.5F : 1.9F);
    }

    /**
     * One-shot flash guard: returns {@code true} only on the first call per bullet.
     */
    public boolean takeFlash() {
        // The flag is not saved or synced, so it resets after a reload and is tracked separately
        // on each side.
        if (this.flashed) return false;
        this.flashed = true;
        return true;
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.BULLET.get();
    }

    @Override
    protected double getDefaultGravity() {
        return 0.0D;
    }

    @Override
    public void tick() {
        super.tick();
        // The lifetime is 60 ticks, about 3 seconds at 20 ticks per second. Only the server
        // discards, and clients follow the removal.
        if (!this.level().isClientSide && this.tickCount > LIFE) this.discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        super.onHitEntity(hit);
        net.minecraft.world.entity.Entity owner = this.getOwner();
        net.minecraft.world.entity.Entity target = hit.getEntity();
        // Hitting its own shooter does nothing and the bullet keeps flying, since the discard
        // below is skipped.
        if (target == owner) return;
        // Particles and the suit auto-cast happen only when hurt() reports that damage landed, for
        // example not while the target is invulnerable.
        if (target.hurt(this.damageSources().thrown(this, owner), this.damage)
                && this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.6), target.getZ(),
                    6, 0.15, 0.15, 0.15, 0.08);
            sl.sendParticles(ModParticles.ARCANE_SPARK.get(), target.getX(), target.getY(0.6), target.getZ(),
                    4, 0.12, 0.12, 0.12, 0.05);
            // A landed hit from a powered-suit wearer triggers the suit's auto-cast.
            if (owner instanceof net.minecraft.server.level.ServerPlayer sp
                    && com.zalvoro.item.gear.PoweredSuit.worn(sp)) {
                com.zalvoro.item.gear.PoweredSuit.autoCast(sp);
            }
        }
        // Discarded on any entity hit, whether or not damage landed. The piercing flag is not read
        // here.
        this.discard();
    }

    @Override
    protected void onHitBlock(net.minecraft.world.phys.BlockHitResult hit) {
        super.onHitBlock(hit);
        if (this.level() instanceof net.minecraft.server.level.ServerLevel sl) {
            sl.sendParticles(ParticleTypes.ELECTRIC_SPARK, this.getX(), this.getY(), this.getZ(),
                    5, 0.05, 0.05, 0.05, 0.06);
            sl.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(),
                    2, 0.05, 0.05, 0.05, 0.01);
            sl.playSound(null, this.getX(), this.getY(), this.getZ(),
                    SoundEvents.AMETHYST_BLOCK_HIT, SoundSource.NEUTRAL,
                    0.6F, 1.6F);
        }
        // A block hit always ends the bullet; the effects play only on the server.
        this.discard();
    }
}
