package com.zalvoro.entity;

import com.zalvoro.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A homing bolt of lightning.
 *
 * Flies without gravity and through blocks ({@code noPhysics}), steering
 * toward the nearest foe within {@link #SEEK_RADIUS}. Touches foes (mobs or
 * players) for spell damage plus a brief slow.
 */
public class SkyBoltEntity extends Projectile {

    /** Lifetime in ticks. */
    public static final int LIFETIME = 400;
    /** Speed in blocks per tick. */
    public static final double SPEED = 1.6;
    /**
     * Search box half-width in blocks for new targets.
     */
    public static final double SEEK_RADIUS = 18.0;
    /** Steering blend per update: 0 keeps course, 1 points straight at the target. */
    private static final double TURN = 0.22;

    private float damage = 8.0F;
    /** Locked target id, kept while it stays alive and a foe; -1 when none. */
    private int targetId = -1;

    public SkyBoltEntity(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
        // Movement is done by hand in tick, so terrain never stops the bolt.
        this.noPhysics = true;   // ignores terrain
        this.setNoGravity(true);
    }

    public static SkyBoltEntity shoot(LivingEntity owner, Vec3 dir, float damage,
                                      @Nullable LivingEntity seeded) {
        SkyBoltEntity bolt = new SkyBoltEntity(ModEntities.SKY_BOLT.get(), owner.level());
        bolt.setOwner(owner);
        Vec3 eye = owner.getEyePosition();
        // Spawns slightly below the eye so it doesn't start inside the view of the shooter.
        bolt.moveTo(eye.x, eye.y - 0.1, eye.z, owner.getYRot(), owner.getXRot());
        // Direction is normalized so every bolt flies at SPEED whatever length is passed in.
        bolt.setDeltaMovement(dir.normalize().scale(SPEED));
        bolt.damage = damage;
        // A seeded target is kept only while target() still finds it alive and a foe.
        if (seeded != null) bolt.targetId = seeded.getId();
        owner.level().addFreshEntity(bolt);
        owner.level().playSound(null, owner.getX(), owner.getY(), owner.getZ(),
            SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.35F, 1.8F);
        return bolt;
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder b) {}

    @Nullable
    private LivingEntity owner() {
        return getOwner() instanceof LivingEntity le ? le : null;
    }

    /** Whether e is valid prey for the owner; an ownerless bolt hits anything alive. */
    private boolean foe(LivingEntity e) {
        LivingEntity owner = owner();
        // Without a living owner, anything alive is fair game, including players.
        if (owner == null) return e.isAlive();
        // A mob owner's own alliances also protect, beyond AllyUtil's foe rule.
        if (owner instanceof net.minecraft.world.entity.Mob m && m.isAlliedTo(e))
            return false;
        return AllyUtil.isFoe(owner, e);
    }

    /** The live target: the lock if still valid, else the nearest foe ahead,
     *  with non-hostile entities counted as 2.5 times as far. */
    @Nullable
    private LivingEntity target() {
        if (targetId >= 0 && level().getEntity(targetId) instanceof LivingEntity le
                && le.isAlive() && foe(le))
            return le;
        // The lock is cleared first so a failed search leaves the bolt unlocked.
        targetId = -1;
        LivingEntity best = null;
        double bestD = Double.MAX_VALUE;
        // Travel direction is used to skip foes behind the bolt.
        Vec3 dir = getDeltaMovement().normalize();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(SEEK_RADIUS),
                e -> e != owner() && foe(e))) {
            Vec3 to = e.getBoundingBox().getCenter().subtract(position());
            // Skip foes well behind the direction of travel.
            if (to.normalize().dot(dir) < -0.2) continue;
            // Squared distance is weighted, so a passive foe at 10 blocks (250) loses to a hostile
            // at 15 (225).
            double d = to.lengthSqr() * (e instanceof net.minecraft.world.entity.monster.Enemy ? 1.0 : 2.5);
            if (d < bestD) { bestD = d; best = e; }
        }
        if (best != null) targetId = best.getId();
        return best;
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            // Crackling spark trail.
            Vec3 p = this.position();
            level().addParticle(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 0.0, 0.0, 0.0);
            level().addParticle(ParticleTypes.END_ROD, p.x, p.y, p.z, 0.0, 0.0, 0.0);
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                    p.x + random.nextGaussian() * 0.15, p.y + random.nextGaussian() * 0.15,
                    p.z + random.nextGaussian() * 0.15, 0.0, 0.0, 0.0);
            }
            // The client moves the bolt along its velocity itself so the trail follows between
            // server updates.
            this.setPos(p.add(this.getDeltaMovement())); // noPhysics: straight line, no collisions
            return;
        }

        // At 1.6 blocks per tick a 400-tick life covers up to 640 blocks.
        if (tickCount > LIFETIME) {
            this.discard();
            return;
        }

        // Every other tick, blend the heading toward the target by TURN
        // and keep the speed constant.
        if (tickCount % 2 == 0) {
            // Retargeting only on even ticks halves the entity searches.
            LivingEntity target = target();
            if (target != null) {
                Vec3 want = target.getBoundingBox().getCenter()
                    .subtract(position()).normalize();
                // With TURN 0.22 each step keeps 78% of the old heading; the final scale restores
                // SPEED after blending shrinks the vector.
                Vec3 v = getDeltaMovement().normalize()
                    .scale(1.0 - TURN).add(want.scale(TURN)).normalize().scale(SPEED);
                setDeltaMovement(v);
            }
        }
        // Sweep mobs AND players; never the owner.
        Vec3 from = this.position();
        Vec3 to = from.add(this.getDeltaMovement());
        // The box is grown along the move and by 0.6 so fast bolts don't pass through small
        // targets between ticks.
        net.minecraft.world.phys.EntityHitResult hit =
            net.minecraft.world.entity.projectile.ProjectileUtil.getEntityHitResult(level(), this,
                from, to, getBoundingBox().expandTowards(getDeltaMovement()).inflate(0.6),
                e -> e instanceof LivingEntity && e != owner() && foe((LivingEntity) e));
        if (hit != null) {
            onHitEntity(hit);
            // The bolt is already discarded by the hit, so it must not move further.
            return;
        }
        this.setPos(to);
        this.hasImpulse = true;
    }

    @Override
    protected void onHitEntity(net.minecraft.world.phys.EntityHitResult result) {
        Entity e = result.getEntity();
        if (!(e instanceof LivingEntity target)) return;
        if (!(level() instanceof ServerLevel server)) return;
        LivingEntity owner = owner();
        if (owner != null)
            com.zalvoro.magic.SpellHelper.magicDamage(owner, this, target, this.damage, false);
        else
            target.hurt(this.damageSources().magic(), this.damage);
        // Amplifier 2 is Slowness III, for 30 ticks (1.5 seconds).
        target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2), owner);

        Vec3 c = target.getBoundingBox().getCenter();
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, c.x, c.y, c.z, 30, 0.4, 0.6, 0.4, 0.3);
        server.sendParticles(ParticleTypes.FLASH, c.x, c.y, c.z, 1, 0, 0, 0, 0);
        server.playSound(null, c.x, c.y, c.z, SoundEvents.LIGHTNING_BOLT_IMPACT,
            SoundSource.PLAYERS, 0.7F, 1.6F);
        // One bolt strikes one target.
        this.discard();   // one bolt, one struck target
    }

    @Override
    protected void onHit(HitResult result) {
        if (result.getType() == HitResult.Type.ENTITY) onHitEntity((net.minecraft.world.phys.EntityHitResult) result);
        // Blocks are ignored — it's noPhysics, it drifts through everything.
    }

    @Override public boolean isPickable() { return false; }
    @Override public boolean shouldRenderAtSqrDistance(double distSqr) { return distSqr < 64 * 64; }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putFloat("Damage", damage);
        tag.putInt("Age", tickCount);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        damage = tag.getFloat("Damage");
        // The age is restored so a reloaded bolt keeps its remaining lifetime instead of
        // restarting at 400 ticks.
        tickCount = tag.getInt("Age");
    }

    @Override public AABB getBoundingBoxForCulling() { return this.getBoundingBox().inflate(1.0); }
}
