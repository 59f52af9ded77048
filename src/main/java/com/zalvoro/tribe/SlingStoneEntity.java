package com.zalvoro.tribe;

import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * A slung stone — or a thrown dagger, when its item is set to one. It flies in an arc, hurts the
 * first thing it hits with itself as the direct source, and is gone on any hit.
 */
public class SlingStoneEntity extends ThrowableItemProjectile {

    /** Ticks before a stone that hit nothing is removed. */
    public static final int LIFE = 100;

    /** Damage dealt on hit. */
    private float damage = 3.0F;

    /**
     * Used by the entity type when the stone is spawned or loaded.
     */
    public SlingStoneEntity(EntityType<? extends SlingStoneEntity> type, Level level) {
        super(type, level);
    }

    public SlingStoneEntity(Level level, LivingEntity shooter) {
        // The shooter becomes the owner, which the hit test below compares against.
        super(ModEntities.SLING_STONE.get(), shooter, level);
    }

    /** Sets the damage of the hit. */
    public void setDamage(float damage) {
        this.damage = damage;
    }

    @Override
    protected Item getDefaultItem() {
        return ModItems.SLING_STONE.get();
    }

    @Override
    public void tick() {
        super.tick();
        // Server only. tickCount > 100 removes it on tick 101, about five seconds at 20 ticks a
        // second.
        if (!this.level().isClientSide && this.tickCount > LIFE) this.discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult hit) {
        // The parent's handling runs first. A stone that touches its thrower returns below without
        // being discarded and flies on.
        super.onHitEntity(hit);
        Entity owner = this.getOwner();
        Entity target = hit.getEntity();
        // Its own thrower is passed through.
        if (target == owner) return;
        // The stone is the direct entity of the source, which the Small Fang bonus looks for.
        if (target.hurt(this.damageSources().thrown(this, owner), this.damage)
                && this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY(0.6), target.getZ(),
                    5, 0.15, 0.15, 0.15, 0.05);
        }
        this.discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        super.onHitBlock(hit);
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.SMOKE, this.getX(), this.getY(), this.getZ(),
                    2, 0.05, 0.05, 0.05, 0.01);
        }
        // Any block ends the stone. It leaves smoke and no item behind.
        this.discard();
    }
}
