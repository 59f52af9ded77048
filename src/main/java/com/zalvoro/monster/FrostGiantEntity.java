package com.zalvoro.monster;

import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.combat.FrostPowers;
import com.zalvoro.rpg.ClassedMob;
import com.zalvoro.rpg.RpgClass;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

/**
 * The Frost Giant (level 30) — a huge warrior-class mob roughly twenty blocks
 * tall that attacks every living thing except other giants and armor stands.
 *
 * Its attacks:
 * <ul>
 *   <li>Stomp — a close-range ground slam that hurls and slows whatever is
 *       caught in front of it.</li>
 *   <li>Frozen Roar — frost damage, slowness and freezing on everything
 *       nearby.</li>
 *   <li>Ice pillar and icicles — reuses {@link FrostPowers} at range.</li>
 * </ul>
 *
 * It has very high health and armour, full knockback resistance and a tall
 * step height, and it knocks down leaves and logs it walks into.
 *
 * Non-elemental fire damage hurts it {@link #FIRE_WEAKNESS} times as much.
 *
 * Natural spawns need open sky at or above sea level, and no other giant
 * within {@link #SOLITUDE} blocks.
 */
public class FrostGiantEntity extends Monster implements ClassedMob {

    /** Mob level; also scales its frost spells. */
    public static final int LEVEL = 30;

    /** Hitbox dimensions. */
    public static final float HEIGHT = 20.0f;
    public static final float WIDTH = 5.0f;

    /** Slam: wind-up, the tick the blow lands, and the cool-down after. */
    public static final int SLAM_TICKS = 30;
    public static final int SLAM_HIT = 12;
    public static final int SLAM_COOLDOWN = 50;
    public static final double SLAM_REACH = 9.0;
    public static final double SLAM_RADIUS = 7.0;

    /** Frozen Roar: wind-up, the tick it goes off, cool-down after. */
    public static final int ROAR_TICKS = 40;
    public static final int ROAR_HIT = 20;
    public static final int ROAR_COOLDOWN = 320;
    public static final int ROAR_FREEZE = 160;
    public static final double ROAR_RADIUS = 18.0;
    public static final float ROAR_DAMAGE = 10.0f;

    /** Cool-downs for the ranged frost spells and their damage multiplier. */
    public static final int SHARD_COOLDOWN = 90;
    public static final int PILLAR_COOLDOWN = 240;
    public static final float FROST_POWER = 1.6f;

    /** Multiplier on non-elemental fire damage taken. */
    public static final float FIRE_WEAKNESS = 2.0f;

    /** Radius around a natural spawn that must be free of other giants. */
    public static final double SOLITUDE = 96.0;

    /** Remaining slam ticks, synced to clients for the animation. 0 = idle. */
    private static final EntityDataAccessor<Integer> DATA_SLAM = SynchedEntityData.defineId(FrostGiantEntity.class,
            EntityDataSerializers.INT);
    /** Remaining roar ticks, synced to clients for the animation. 0 = idle. */
    private static final EntityDataAccessor<Integer> DATA_ROAR = SynchedEntityData.defineId(FrostGiantEntity.class,
            EntityDataSerializers.INT);

    /**
     * These starting values stagger the first uses after spawning: a slam can come after 20 ticks,
     * but a roar only after 100.
     */
    private int slamCooldown = 20;
    private int roarCooldown = 100;
    private int shardCooldown = 40;
    private int pillarCooldown = 120;

    /** Idle countdown and the current wander destination. */
    private int wanderTicks;
    private net.minecraft.world.phys.Vec3 wanderTo;

    /**
     * Block range (as longs) last scanned and found free of trees; skipped while
     * the giant's box still covers exactly that range.
     */
    private long noTreesFrom = Long.MIN_VALUE;
    private long noTreesTo = Long.MIN_VALUE;

    public FrostGiantEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 150;
        this.setCanPickUpLoot(false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 600.0)
                .add(Attributes.ATTACK_DAMAGE, 28.0)
                .add(Attributes.ARMOR, 14.0)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 3.0)
                .add(Attributes.FOLLOW_RANGE, 64.0)
                // Lets it walk straight up over walls and terrain up to five blocks high.
                .add(Attributes.STEP_HEIGHT, 5.0);
    }

    @Override
    public RpgClass rpgClass() {
        return RpgClass.WARRIOR;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SLAM, 0);
        builder.define(DATA_ROAR, 0);
    }

    /** Pose driver: 0 outside the slam, rising towards 1 as the wind-up runs out. */
    public float slamProgress(float partialTick) {
        int t = this.entityData.get(DATA_SLAM);
        // The partial tick smooths the pose between server ticks. For example, with t 15 and
        // partialTick 0.5, progress is 1 - 14.5/30, about 0.52.
        return t <= 0 ? 0.0f : Mth.clamp(1.0f - (t - partialTick) / (float) SLAM_TICKS, 0.0f, 1.0f);
    }

    /** 0 outside the roar, climbing towards 1 as the roar runs out. */
    public float roarProgress() {
        int t = this.entityData.get(DATA_ROAR);
        // Unlike slamProgress, this ignores the partial tick, so it moves in whole-tick steps.
        return t <= 0 ? 0.0f : 1.0f - (t / (float) ROAR_TICKS);
    }

    public static boolean prey(LivingEntity e) {
        // Dead entities are excluded, and since no giant is ever prey, giants never target or hit
        // each other.
        return !(e instanceof FrostGiantEntity) && !(e instanceof ArmorStand) && e.isAlive();
    }

    private boolean preyOf(LivingEntity e) {
        // Additionally excludes the giant itself from its own area attacks.
        return e != this && prey(e);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new ChaseGoal());
        // Passing its own class here makes other giants nearby join in against whatever hurt this
        // one.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, FrostGiantEntity.class));
        // Every living entity that passes prey is a target, including passive animals and
        // villagers, not only players.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, LivingEntity.class,
                10, true, false, FrostGiantEntity::prey));
    }

    private final class ChaseGoal extends Goal {
        ChaseGoal() {
            this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = FrostGiantEntity.this.getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = FrostGiantEntity.this.getTarget();
            if (t == null) {
                return;
            }
            FrostGiantEntity.this.getLookControl().setLookAt(t, 30.0f, 30.0f);
            boolean busy = FrostGiantEntity.this.entityData.get(DATA_SLAM) > 0
                    || FrostGiantEntity.this.entityData.get(DATA_ROAR) > 0;
            if (busy) {
                return;
            }
            // Close in until within 7.5 blocks horizontally, then hold position.
            if (FrostGiantEntity.this.horizontalDistance(t) > 7.5) {
                FrostGiantEntity.this.getMoveControl().setWantedPosition(t.getX(), t.getY(), t.getZ(), 1.0);
            }
        }
    }

    private double horizontalDistance(Entity e) {
        double dx = e.getX() - this.getX();
        double dz = e.getZ() - this.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (!(this.level() instanceof ServerLevel level)) {
            return;
        }
        // Cool-downs keep counting down during a slam or roar, so part of each cool-down is spent
        // in the animation of the attack that set it.
        if (slamCooldown > 0) slamCooldown--;
        if (roarCooldown > 0) roarCooldown--;
        if (shardCooldown > 0) shardCooldown--;
        if (pillarCooldown > 0) pillarCooldown--;

        int slam = this.entityData.get(DATA_SLAM);
        int roar = this.entityData.get(DATA_ROAR);
        if (slam > 0) {
            // The counter is decremented before the check, so the blow lands when the wind-up
            // value reaches SLAM_HIT: with SLAM_TICKS 30 and SLAM_HIT 12, that is 18 ticks after
            // the slam starts.
            this.entityData.set(DATA_SLAM, --slam);
            if (slam == SLAM_HIT) {
                slam(level);
            }
            // While a slam or roar is running, no other attack is chosen and the chase goal also
            // holds still, so the two can never overlap.
            return;
        }
        if (roar > 0) {
            // With ROAR_TICKS 40 and ROAR_HIT 20, the roar goes off 20 ticks into the wind-up, and
            // the remaining ticks only finish the animation.
            this.entityData.set(DATA_ROAR, --roar);
            if (roar == ROAR_HIT) {
                roar(level);
            }
            return;
        }

        LivingEntity t = this.getTarget();
        if (t == null || !t.isAlive()) {
            wander();
            return;
        }
        double d = horizontalDistance(t);
        boolean sees = this.getSensing().hasLineOfSight(t);

        // Attacks are tried in this order and at most one starts per tick; a target that is within
        // slam reach and not too far above or below always gets the stomp first.
        if (slamCooldown <= 0 && d <= SLAM_REACH && Math.abs(t.getY() - this.getY()) < 8.0) {
            slamCooldown = SLAM_COOLDOWN;
            this.entityData.set(DATA_SLAM, SLAM_TICKS);
            level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAVAGER_ATTACK,
                    SoundSource.HOSTILE, 2.0f, 0.4f);
        } else if (roarCooldown <= 0 && d <= ROAR_RADIUS - 2.0 && sees) {
            roarCooldown = ROAR_COOLDOWN;
            this.entityData.set(DATA_ROAR, ROAR_TICKS);
        } else if (pillarCooldown <= 0 && d > 6.0 && d < 24.0 && sees) {
            pillarCooldown = PILLAR_COOLDOWN;
            FrostPowers.pillar(this, t, FrostPowers.pillarDamage(LEVEL) * FROST_POWER);
        } else if (shardCooldown <= 0 && d > SLAM_REACH && d < 40.0 && sees) {
            shardCooldown = SHARD_COOLDOWN;
            FrostPowers.icicles(this, t, FrostPowers.icicleDamage(LEVEL) * FROST_POWER);
        }
    }

    /**
     * With no target the giant walks to a random point 12 to 28 blocks away,
     * giving up when it arrives or, now and then, when blocked; between trips
     * it waits a random while.
     */
    private void wander() {
        if (wanderTo != null) {
            // The random check makes a blocked giant keep pushing against an obstacle for about 20
            // ticks on average before it gives up the trip.
            if (horizontalDistance(wanderTo) < 3.0 || (horizontalCollision && random.nextInt(20) == 0)) {
                wanderTo = null;
            } else {
                this.getMoveControl().setWantedPosition(wanderTo.x, wanderTo.y, wanderTo.z, 0.6);
            }
            return;
        }
        // wanderTicks starts at zero, so the first decrement goes negative and a trip is picked on
        // the very first idle tick.
        if (--wanderTicks > 0) {
            return;
        }
        // This waits between 160 and 359 ticks before the next decision.
        wanderTicks = 160 + random.nextInt(200);
        if (random.nextInt(3) == 0) {
            return; // one time in three it stays where it is
        }
        double a = random.nextDouble() * Math.PI * 2.0;
        double d = 12.0 + random.nextDouble() * 16.0;
        // The target keeps the current height; step height and collision sort out the terrain on
        // the way.
        wanderTo = new net.minecraft.world.phys.Vec3(this.getX() + Math.cos(a) * d, this.getY(), this.getZ() + Math.sin(a) * d);
    }

    private double horizontalDistance(net.minecraft.world.phys.Vec3 v) {
        double dx = v.x - this.getX();
        double dz = v.z - this.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /**
     * Stomp: a disc of force 6.5 blocks in front of the giant. Everything in it
     * takes the blow, is flung away and slowed; the ground block throws up a
     * cloud of its own particles.
     */
    private void slam(ServerLevel level) {
        net.minecraft.world.phys.Vec3 dir = net.minecraft.world.phys.Vec3
                .directionFromRotation(0.0f, this.yBodyRot).normalize();
        net.minecraft.world.phys.Vec3 at = this.position().add(dir.scale(6.5));

        float dmg = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE);
        AABB box = new AABB(at, at).inflate(SLAM_RADIUS, 6.0, SLAM_RADIUS);
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box, this::preyOf)) {
            // The search box is square, so this trims it to a sphere of SLAM_RADIUS around the
            // impact point.
            if (e.position().distanceToSqr(at) > SLAM_RADIUS * SLAM_RADIUS) {
                continue;
            }
            e.hurt(damageSources().mobAttack(this), dmg);
            net.minecraft.world.phys.Vec3 away = e.position().subtract(at).multiply(1.0, 0.0, 1.0);
            // When a victim stands almost exactly on the impact point, it is flung along the
            // facing direction instead of normalising a near-zero vector.
            away = away.lengthSqr() < 0.01 ? dir : away.normalize();
            e.setDeltaMovement(away.scale(1.4).add(0.0, 0.9, 0.0));
            // Marks the new velocity so it is sent to the client; without this, a player hit by
            // the blow would not be flung.
            e.hurtMarked = true;
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
        }

        BlockPos ground = BlockPos.containing(at).below();
        BlockState st = level.getBlockState(ground);
        if (!st.isAir()) {
            level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, st),
                    at.x, at.y + 0.3, at.z, 140, 3.0, 0.6, 3.0, 0.2);
        }
        level.sendParticles(ParticleTypes.SNOWFLAKE, at.x, at.y + 1.0, at.z, 80, 3.5, 1.2, 3.5, 0.08);
        level.sendParticles(ParticleTypes.EXPLOSION, at.x, at.y + 0.5, at.z, 2, 1.5, 0.3, 1.5, 0.0);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.GENERIC_EXPLODE.value(), SoundSource.HOSTILE, 2.5f, 0.45f);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.IRON_GOLEM_DAMAGE, SoundSource.HOSTILE, 2.5f, 0.3f);
    }

    /**
     * Frozen Roar: everything nearby takes frost damage, is slowed, freezes if it
     * can and is pushed back; rings of snowflakes spread out to
     * {@link #ROAR_RADIUS}.
     */
    private void roar(ServerLevel level) {
        for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(ROAR_RADIUS), this::preyOf)) {
            // 529 is 23 squared, so the roar reaches 23 blocks from the giant's position, further
            // than ROAR_RADIUS; the box searched is the hitbox grown by ROAR_RADIUS, which on a
            // 20-tall, 5-wide box still covers that sphere sideways.
            if (e.distanceToSqr(this) > 529.0) {
                continue;
            }
            ElementalDamage.deal(this, e, ROAR_DAMAGE, Element.FROST);
            e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 120, 2), this);
            if (e.canFreeze()) {
                // Adds ROAR_FREEZE ticks of freezing but caps the total at ROAR_FREEZE past the
                // freeze threshold, so repeated roars cannot stack frost without limit.
                e.setTicksFrozen(Math.min(e.getTicksRequiredToFreeze() + ROAR_FREEZE,
                        e.getTicksFrozen() + ROAR_FREEZE));
            }
            net.minecraft.world.phys.Vec3 away = e.position().subtract(this.position()).multiply(1.0, 0.0, 1.0);
            if (away.lengthSqr() > 0.01) {
                e.setDeltaMovement(e.getDeltaMovement().add(away.normalize().scale(0.6)).add(0.0, 0.2, 0.0));
                e.hurtMarked = true;
            }
        }

        net.minecraft.world.phys.Vec3 mouth = this.getEyePosition().add(this.getLookAngle().scale(4.0));
        // Draws rings every 3 blocks out to ROAR_RADIUS, each with six particles per block of
        // radius: 18 at r 3, up to 108 at r 18.
        for (double r = 3.0; r <= ROAR_RADIUS; r += 3.0) {
            int n = (int) (r * 6.0);
            for (int i = 0; i < n; i++) {
                double a = Math.PI * 2.0 * i / n;
                level.sendParticles(ParticleTypes.SNOWFLAKE,
                        this.getX() + Math.cos(a) * r, this.getY() + 1.0 + random.nextDouble() * 6.0,
                        this.getZ() + Math.sin(a) * r, 1, 0.2, 0.4, 0.2, 0.02);
            }
        }
        level.sendParticles(ParticleTypes.CLOUD, mouth.x, mouth.y, mouth.z, 60, 2.0, 1.5, 2.0, 0.15);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.RAVAGER_ROAR, SoundSource.HOSTILE, 4.0f, 0.3f);
        level.playSound(null, this.getX(), this.getY(), this.getZ(), SoundEvents.POWDER_SNOW_BREAK, SoundSource.HOSTILE, 3.0f, 0.4f);
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // When it walks into something, knock down any leaves and logs around its
        // box. A range already found tree-free is not scanned again.
        if (!this.level().isClientSide && this.horizontalCollision && this.isAlive()) {
            AABB box = this.getBoundingBox().inflate(0.4, 0.0, 0.4);
            BlockPos from = BlockPos.containing(box.minX, box.minY, box.minZ);
            BlockPos to = BlockPos.containing(box.maxX, box.maxY, box.maxZ);
            // A wall that holds no leaves or logs is scanned only once while the giant stays in
            // the same block range; moving by a single block in any direction triggers a fresh
            // scan.
            if (from.asLong() == noTreesFrom && to.asLong() == noTreesTo) {
                return;
            }
            boolean felled = false;
            for (BlockPos pos : BlockPos.betweenClosed(from, to)) {
                BlockState st = this.level().getBlockState(pos);
                if (st.is(BlockTags.LEAVES) || st.is(BlockTags.LOGS)) {
                    this.level().destroyBlock(pos, false, this);
                    felled = true;
                }
            }
            // After felling something the range is cleared, so the next collision scans again and
            // catches leaves and logs that were hidden behind the ones just broken.
            noTreesFrom = felled ? Long.MIN_VALUE : from.asLong();
            noTreesTo = felled ? Long.MIN_VALUE : to.asLong();
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Only fire that is not already elemental damage is doubled, so elemental fire does not go
        // through this multiplier.
        if (!ElementalDamage.isElemental(source) && ElementalDamage.isFire(source)) {
            amount *= FIRE_WEAKNESS;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canFreeze() {
        return false;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    protected void doPush(Entity entity) {
        if (entity instanceof LivingEntity e && preyOf(e)) {
            entity.push(this);
        }
    }

    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level,
                                   net.minecraft.world.entity.MobSpawnType spawnType) {
        return true;
    }

    /**
     * Natural spawns need open sky at or above sea level and no other giant
     * within the {@link #SOLITUDE}-block box around the spawn position.
     */
    public static boolean checkSpawn(EntityType<FrostGiantEntity> type, ServerLevelAccessor level,
                                     MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) {
            return false;
        }
        if (!Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }
        // Spawners, eggs and commands return here, so they can place giants underground or next to
        // each other.
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        if (!natural) {
            return true; // other spawn types skip the sky and solitude checks
        }
        if (!level.canSeeSky(pos) || pos.getY() < level.getSeaLevel()) {
            return false;
        }
        // The check uses a box, so "within SOLITUDE" means up to 96 blocks along each axis, and
        // further along diagonals.
        return level.getEntitiesOfClass(FrostGiantEntity.class, new AABB(pos).inflate(SOLITUDE)).isEmpty();
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.RAVAGER_AMBIENT;
    }

    @Override
    public int getAmbientSoundInterval() {
        return 260;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.IRON_GOLEM_DEATH;
    }

    /** A deep, slightly varied voice. */
    @Override
    public float getVoicePitch() {
        return 0.32f + random.nextFloat() * 0.06f;
    }

    @Override
    protected float getSoundVolume() {
        return 2.5f;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.IRON_GOLEM_STEP, 2.0f, 0.3f);
        if (this.level() instanceof ServerLevel server && !state.isAir()) {
            server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, state),
                    this.getX(), this.getY() + 0.2, this.getZ(), 30, 2.5, 0.3, 2.5, 0.1);
        }
    }
}
