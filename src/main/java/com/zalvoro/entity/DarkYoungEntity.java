/*
 * A large melee minion that tramples foes while it moves, periodically hurls away and slows
 * everything nearby, and removes itself when its lifetime counter reaches zero. spawn places it,
 * sets the owner, scales it through the owner's level and class, then adds it to the world with an
 * emergence effect. Each server tick clamps how far its yaw may change, counts down the trample,
 * sweep and lifetime counters, and fires whichever ability is ready. DATA_SWEEP is a synced
 * countdown that sweep sets and tick decrements, so clients can read it through sweepTicks. The
 * owner UUID and remaining lifetime persist in save data.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Dark Young — a huge, slow-turning summoned horror. It tramples foes it walks
 * through, periodically sweeps everything around it away and slows it, and
 * vanishes once its lifetime runs out.
 */
public class DarkYoungEntity extends PathfinderMob implements IOwnedMinion {
    /**
     * Fixed level for this minion type.
     */
    public static final int LEVEL = 92;
    /** ~60 s lifetime of a summoned Young. */
    public static final int DURATION = 1200;

    /** Deliberate, heavy turning (degrees per tick). */
    public static final float TURN_SPEED = 3.0F;

    /** Trample — radius hit around it while it moves. */
    public static final double TRAMPLE_RADIUS = 3.2;
    /** Sweeping Horrors — radius of the hurl. */
    public static final double SWEEP_RADIUS = 9.0;
    /**
     * Because tick decrements before checking, a trample fires exactly every 10 ticks while moving
     * horizontally.
     */
    public static final int TRAMPLE_COOLDOWN = 10;   // every 0.5 s while moving
    /**
     * sweep resets the counter to this only when it fires, so with no target in range it stays at
     * 0 and fires on the first tick a target comes within range.
     */
    public static final int SWEEP_COOLDOWN = 80;     // 4 s

    /**
     * Set to 20 when a sweep fires and lowered by one each server tick, so clients see it count
     * from 20 down to 0 over one second.
     */
    private static final EntityDataAccessor<Integer> DATA_SWEEP =
            SynchedEntityData.defineId(DarkYoungEntity.class, EntityDataSerializers.INT);

    /**
     * Null means ownerless. This enables targeting players and disables the follow-owner goal.
     */
    @Nullable private UUID ownerId;
    /**
     * Remaining ticks before the entity discards itself; 0 means no limit, because tick only
     * counts down positive values.
     */
    private int lifeTicks = DURATION;
    private int trampleCd;
    /**
     * Delays the first sweep at least 40 ticks (2 s) after creation.
     */
    private int sweepCd = 40;
    /**
     * NaN marks "no previous yaw", so the first tick, including the first after a reload, is not
     * clamped.
     */
    private float lastYaw = Float.NaN;

    public DarkYoungEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    /**
     * Base damage 22 feeds both abilities: trample deals 17.6 (×0.8) and sweep deals 30.8 (×1.4)
     * before any empowerment. Step height 3 lets it walk up three-block ledges.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 500.0)
                .add(Attributes.ATTACK_DAMAGE, 22.0)
                .add(Attributes.ARMOR, 30.0)
                .add(Attributes.ARMOR_TOUGHNESS, 20.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 2.5)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.FOLLOW_RANGE, 48.0)
                .add(Attributes.STEP_HEIGHT, 3.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Default 0 means no sweep display is running.
        builder.define(DATA_SWEEP, 0);
    }

    /**
     * Remaining ticks of the sweep display, 0 when idle; it reads synced data, so it also works on
     * the client.
     */
    public int sweepTicks() {
        return entityData.get(DATA_SWEEP);
    }

    /**
     * Erupt it at {@code at} (or on the owner if that spot is blocked) — the
     * summon flourish. Empowered by the owner's level and class.
     */
    @Nullable
    public static DarkYoungEntity spawn(ServerPlayer owner, Vec3 at) {
        ServerLevel level = owner.serverLevel();
        DarkYoungEntity d = ModEntities.DARK_YOUNG.get().create(level);
        // If the entity type cannot be created, the caller receives null and nothing is added.
        if (d == null) return null;

        d.moveTo(at.x, at.y, at.z, level.random.nextFloat() * 360F, 0);
        // If the requested spot would collide with blocks, it falls back to the owner's position
        // and facing.
        if (!level.noCollision(d, d.getBoundingBox())) {
            d.moveTo(owner.getX(), owner.getY(), owner.getZ(), owner.getYRot(), 0);
        }

        d.setOwnerUUID(owner.getUUID());
        MobLevelEvents.assignSummon(d, owner.getData(ModAttachments.PLAYER_DATA).getLevel());
        ClassSummons.empower(owner, d, false, false);
        // Health is filled after empowerment so it starts at whatever maximum the scaling
        // produced.
        d.setHealth(d.getMaxHealth());
        d.setPersistenceRequired();

        level.addFreshEntity(d);

        // The emergence: squid ink, sculk souls and smoke.
        Vec3 p = d.position();
        level.sendParticles(ParticleTypes.SQUID_INK, p.x, p.y + 1.0, p.z, 120, 2.5, 2.0, 2.5, 0.05);
        level.sendParticles(ParticleTypes.SCULK_SOUL, p.x, p.y + 2.0, p.z, 40, 2.0, 3.0, 2.0, 0.03);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y + 0.5, p.z, 60, 3.0, 0.5, 3.0, 0.02);
        d.playSound(SoundEvents.WARDEN_EMERGE, 2.5F, 0.5F);
        d.playSound(SoundEvents.RAVAGER_ROAR, 2.5F, 0.4F);
        return d;
    }

    // ---- AI ----

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // Lower priority numbers win, so attacking (2) overrides following the owner (6) and
        // strolling (7). The true flag keeps it chasing a target it cannot see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0, true));
        // The supplier keeps this goal active only while an owner is set.
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.0, 14f, 6f, 40f,
                () -> getOwnerUUID() != null));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.7));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 16.0F));

        // Target priorities: defend the owner, then assist the owner, then retaliate, then
        // auto-target mobs.
        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
        // Players become targets only for an ownerless one, and never in creative or spectator
        // mode.
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> getOwnerUUID() == null && p instanceof Player pl
                        && !pl.isCreative() && !pl.isSpectator()));
    }

    // ---- massive, slow body ----

    @Override
    public int getMaxHeadYRot() {
        // Stiff neck: the head barely turns away from the body.
        return 15;
    }

    @Override
    public int getHeadRotSpeed() {
        // Matches TURN_SPEED so the head turns no faster than the body.
        return 3;
    }

    @Override
    public void tick() {
        super.tick();

        // Slow the turn to a grind — a huge beast heaving around.
        if (!Float.isNaN(lastYaw)) {
            // wrapDegrees takes the shortest way round. Going from 179 to -179 gives a difference
            // of 2, not -358, so crossing the ±180 seam is not clamped.
            float d = Mth.wrapDegrees(getYRot() - lastYaw);
            if (Math.abs(d) > TURN_SPEED) {
                // Example: last yaw 10 and requested yaw 25 give a difference of 15, so the yaw
                // becomes 13. The body rotation is forced to match, so the model cannot outpace
                // the turn.
                setYRot(lastYaw + Math.signum(d) * TURN_SPEED);
                yBodyRot = getYRot();
            }
        }
        // Stored after clamping, so each tick's limit is measured from the clamped heading.
        lastYaw = getYRot();

        if (level().isClientSide) {
            // Squid ink drifting down from its body.
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.SQUID_INK,
                        getRandomX(0.7), getY() + random.nextDouble() * getBbHeight(),
                        getRandomZ(0.7), 0, -0.02, 0);
            }
            // Clients only draw particles; all cooldowns and damage run on the server.
            return;
        }
        if (!(level() instanceof ServerLevel server) || !isAlive()) {
            return;
        }

        if (entityData.get(DATA_SWEEP) > 0) {
            entityData.set(DATA_SWEEP, entityData.get(DATA_SWEEP) - 1);
        }
        if (trampleCd > 0) trampleCd--;
        if (sweepCd > 0) sweepCd--;

        // Trample — hit whatever is around it while it is moving.
        if (trampleCd <= 0 && getDeltaMovement().horizontalDistanceSqr() > 0.001) {
            trampleCd = TRAMPLE_COOLDOWN;
            trample(server);
        }

        // Sweeping Horrors — when its target is within eleven blocks.
        LivingEntity t = getTarget();
        // 121 is 11 squared, so a sweep needs a live target within eleven blocks, although its hit
        // radius is SWEEP_RADIUS (9).
        if (sweepCd <= 0 && t != null && t.isAlive() && distanceToSqr(t) < 121.0) {
            sweepCd = SWEEP_COOLDOWN;
            sweep(server);
        }

        // A heartbeat every 30 ticks.
        if (this.tickCount % 30 == 0) {
            playSound(SoundEvents.WARDEN_HEARTBEAT, 1.5F, 0.5F);
        }

        // Vanishes in ink and smoke once its lifetime runs out (0 = no limit).
        if (lifeTicks > 0 && --lifeTicks == 0) {
            server.sendParticles(ParticleTypes.SQUID_INK, getX(), getY() + 3.0, getZ(), 200, 2.5, 4.0, 2.5, 0.05);
            server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.5, getZ(), 80, 3.0, 0.5, 3.0, 0.02);
            playSound(SoundEvents.WARDEN_DIG, 2.5F, 0.5F);
            discard();
        }
    }

    /** Damage and bounce up foes close around it that are not far above it. */
    private void trample(ServerLevel server) {
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8F;
        for (LivingEntity e : SpellHelper.foesAround(this, position(), TRAMPLE_RADIUS)) {
            // Skips foes more than three blocks above its feet, such as those on a ledge or
            // flying.
            if (e.getY() > getY() + 3) continue;
            // Knockback applies only when the damage actually landed. Setting hurtMarked pushes
            // the new velocity to clients.
            if (SpellHelper.physicalDamage(this, e, dmg)) {
                e.push(0, 0.6, 0);
                e.hurtMarked = true;
            }
        }
        server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 0.2, getZ(),
                6, 2.0, 0.1, 2.0, 0.01);
        playSound(SoundEvents.WARDEN_STEP, 2.0F, 0.5F);
    }

    /** Sweeping Horrors — the ring hurl; everything hit is thrown away and slowed. */
    private void sweep(ServerLevel server) {
        entityData.set(DATA_SWEEP, 20);
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.4F;
        for (LivingEntity e : SpellHelper.foesAround(this, position(), SWEEP_RADIUS)) {
            if (!SpellHelper.physicalDamage(this, e, dmg)) continue;
            Vec3 away = e.position().subtract(position());
            // A foe standing almost exactly at its centre has no usable direction, so it is thrown
            // along +X instead of normalising a near-zero vector.
            away = away.horizontalDistanceSqr() < 1.0e-4 ? new Vec3(1, 0, 0)
                    : new Vec3(away.x, 0, away.z).normalize();
            e.push(away.x * 2.2, 0.7, away.z * 2.2);
            e.hurtMarked = true;
            // Amplifier 2 is Slowness III, lasting 60 ticks (3 s).
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 2), this);
        }
        SpellHelper.particleRing(server, ParticleTypes.SQUID_INK, position().add(0, 2.0, 0), SWEEP_RADIUS * 0.8, 60);
        SpellHelper.particleRing(server, ParticleTypes.SWEEP_ATTACK, position().add(0, 1.5, 0), SWEEP_RADIUS * 0.6, 16);
        playSound(SoundEvents.WARDEN_ATTACK_IMPACT, 2.0F, 0.5F);
        playSound(SoundEvents.RAVAGER_ROAR, 1.6F, 0.45F);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits from a shielded source entity are ignored unless the damage type bypasses
        // invulnerability. Damage with no source entity always goes through.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    // ---- alliance + targeting ----

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Checks allies before the vanilla rules, so allied targets are refused even where vanilla
        // would allow them.
        if (AllyUtil.isAlly(this, target)) return false;
        return super.canAttack(target);
    }

    // Spawned without an owner: no lifetime limit and persistent.
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level,
            DifficultyInstance difficulty,
            MobSpawnType spawnType,
            @Nullable SpawnGroupData data) {
        // An entity with no owner at this point gets an unlimited lifetime and is kept from
        // despawning.
        if (ownerId == null) {
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // It is never removed for being far from players; only its lifetime or death removes it.
        return false;
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return false;
    }

    // ---- no fall damage ----

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    /**
     * Left empty so fall distance never turns into damage, alongside causeFallDamage returning
     * false.
     */
    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    protected boolean shouldDropLoot() {
        // It drops no loot, just as it gives no experience (xpReward 0).
        return false;
    }

    // ---- sound ----
    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WARDEN_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WARDEN_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WARDEN_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.WARDEN_STEP, 2.0F, 0.4F);
    }

    @Override
    protected float getSoundVolume() {
        // Loud volume, so its sounds carry well beyond a normal mob's.
        return 2.5F;
    }

    @Override
    public float getVoicePitch() {
        // Very low voice.
        return 0.5F;
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerId = uuid;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Only written when present; readAdditionalSaveData restores null when the key is absent.
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A tag without LifeTicks gets the full DURATION. A saved 0 stays 0, so an unlimited one
        // stays unlimited after reload.
        this.lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : DURATION;
    }
}
