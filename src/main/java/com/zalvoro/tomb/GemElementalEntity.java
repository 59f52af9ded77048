package com.zalvoro.tomb;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.IOwnedMinion;
import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.registry.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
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
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * A gem elemental: a servant called out of one of the Sceptre's seven gems for a set time. It fights
 * for its caster (the tomb's faction when the Lord calls it) and looses its gem's art at its target
 * whenever the gem has recharged. A wild one, spawned in darkness, has no owner and no time limit.
 */
public class GemElementalEntity extends PathfinderMob implements IOwnedMinion {

    /** At most this many live elementals per owner within {@link #CAP_RANGE} blocks. */
    public static final int MAX_PER_OWNER = 2;
    public static final double CAP_RANGE = 48.0;
    /** Range within which it looses its gem's art. */
    public static final double ART_RANGE = 16.0;

    @Nullable private UUID ownerId;
    private SceptreGem gem = SceptreGem.SUN;
    /** Ticks left to live; 0 means no limit. */
    private int lifeTicks;
    /** Ticks till the gem's art is ready; the first one comes early. */
    private int artCooldown = 60;

    public GemElementalEntity(EntityType<? extends GemElementalEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /**
     * Calls the gem's elemental beside the caster for {@code duration} ticks. A tomb-faction caster
     * gives it to the faction; anyone else owns it. Fails at the owner's cap or without room.
     */
    public static boolean summon(ServerLevel level, LivingEntity caster, SceptreGem gem, int duration) {
        UUID owner = GreatTomb.member(caster) && !(caster instanceof Player) ? GreatTomb.FACTION : caster.getUUID();
        int live = level.getEntitiesOfClass(GemElementalEntity.class, caster.getBoundingBox().inflate(CAP_RANGE),
                e -> e.isAlive() && owner.equals(e.getOwnerUUID())).size();
        if (live >= MAX_PER_OWNER) return false;
        GemElementalEntity e = ModEntities.GEM_ELEMENTAL.get().create(level);
        if (e == null) return false;
        double yaw = Math.toRadians(caster.getYRot());
        // Two blocks to the caster's side, else on the caster's own spot.
        Vec3 side = new Vec3(caster.getX() + Math.cos(yaw) * 2.0, caster.getY(), caster.getZ() + Math.sin(yaw) * 2.0);
        e.moveTo(side.x, side.y, side.z, caster.getYRot(), 0.0F);
        if (!level.noCollision(e, e.getBoundingBox())) {
            e.moveTo(caster.getX(), caster.getY(), caster.getZ(), caster.getYRot(), 0.0F);
        }
        e.gem = gem;
        e.lifeTicks = Math.max(1, duration);
        e.setOwnerUUID(owner);
        if (GreatTomb.FACTION.equals(owner)) GreatTomb.enlist(e);
        if (caster instanceof Mob m && m.getTarget() != null) e.setTarget(m.getTarget());
        e.setPersistenceRequired();
        level.addFreshEntity(e);
        level.sendParticles(ParticleTypes.END_ROD, e.getX(), e.getY() + 0.6, e.getZ(), 30, 0.4, 0.5, 0.4, 0.05);
        level.playSound(null, e.getX(), e.getY(), e.getZ(), SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.HOSTILE, 1.4F, 0.8F);
        return true;
    }

    /** The gem it was called from. */
    public SceptreGem gem() { return this.gem; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true));
        goalSelector.addGoal(5, new FollowOwnerGoal(this, this, 1.0, 8f, 3f, 24f,
                () -> getOwnerUUID() != null && !GreatTomb.FACTION.equals(getOwnerUUID())));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 10f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
        // Wild or faction elementals hunt players; a player's own never does.
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> (getOwnerUUID() == null || GreatTomb.FACTION.equals(getOwnerUUID()))
                        && p instanceof Player pl && !pl.isCreative() && !pl.isSpectator()));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.END_ROD, getRandomX(0.5), getY() + 0.3 + random.nextDouble(),
                        getRandomZ(0.5), 0, 0.02, 0);
            }
            return;
        }
        if (artCooldown > 0) artCooldown--;
        LivingEntity t = getTarget();
        if (artCooldown <= 0 && t != null && t.isAlive() && level() instanceof ServerLevel server
                && distanceToSqr(t) <= ART_RANGE * ART_RANGE && hasLineOfSight(t)) {
            Vec3 eye = getEyePosition();
            gem.cast(server, this, eye, t.getBoundingBox().getCenter().subtract(eye), t, 1.0F);
            artCooldown = gem.cooldown;
        }
        // A lifeTicks of 0 means no limit; reaching 0 from 1 ends the summon once.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.END_ROD, getX(), getY() + 0.6, getZ(), 20, 0.4, 0.5, 0.4, 0.05);
            }
            playSound(SoundEvents.AMETHYST_CLUSTER_BREAK, 1f, 0.8f);
            discard();
        }
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // A wild elemental: a random gem, no time limit, and it stays.
        if (ownerId == null) {
            gem = SceptreGem.byIndex(random.nextInt(SceptreGem.values().length));
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())) return false;
        return super.hurt(source, amount);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }

    @Override
    protected boolean shouldDropLoot() {
        return false;
    }

    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.AMETHYST_BLOCK_HIT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.AMETHYST_CLUSTER_BREAK; }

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
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("Gem", gem.ordinal());
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        gem = SceptreGem.byIndex(tag.getInt("Gem"));
        lifeTicks = tag.getInt("LifeTicks");
    }
}
