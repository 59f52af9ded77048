package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A summoned skeleton. Summoned skeletons are equipped from
 * {@link UndeadGear}, fight at the summoner's level, follow and defend their
 * master, and crumble to ash when their summon time runs out.
 */
public class SkeletonServantEntity extends AbstractSkeleton implements IOwnedMinion, MeleeHits.Striker {

    /**
     * Null while unowned; the follow goal only runs while this is non-null.
     */
    @Nullable private UUID ownerId;
    /** Summon lifetime in ticks; 0 = permanent, negative = wild (also permanent). */
    private int lifeTicks = 1800;

    /** Weapon goals swapped in and out by {@link #reassessWeaponGoal()}. */
    private net.minecraft.world.entity.ai.goal.RangedBowAttackGoal<SkeletonServantEntity> oldBowGoal;
    private net.minecraft.world.entity.ai.goal.MeleeAttackGoal oldMeleeGoal;

    public SkeletonServantEntity(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        // Summons give no experience, so killing one's own servants can't be farmed.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return AbstractSkeleton.createAttributes()
            .add(Attributes.MAX_HEALTH, 30.0D)
            .add(Attributes.ATTACK_DAMAGE, 5.0D)
            .add(Attributes.ARMOR, 8.0D)
            .add(Attributes.MOVEMENT_SPEED, 0.27D)
            .add(Attributes.FOLLOW_RANGE, 32.0D);
    }

    /** Deterministic per-skeleton variant (0..2) derived from the UUID;
     *  needs no sync and is stable across a save. */
    public int getVariant() {
        // floorMod keeps the result in 0..2 even when the XOR of the two halves is negative, which
        // a plain % would not.
        return (int) Math.floorMod(getUUID().getLeastSignificantBits()
            ^ getUUID().getMostSignificantBits(), 3L);
    }

    /** Marks this skeleton as wild (permanent). */
    protected void makeWild() {
        // Any negative value works; tick stops counting at zero or below, and isWild only checks
        // the sign.
        this.lifeTicks = -1;
    }

    /** Binds this skeleton to its owner, equips it and scales it to the caster's level. */
    public void setupSummon(LivingEntity owner, int casterLevel, int durationTicks) {
        // The owner is set before equipping and scaling so the level and gear calls see a bound
        // skeleton.
        setOwnerUUID(owner.getUUID());
        this.lifeTicks = durationTicks;
        // Gear is applied before reassessWeaponGoal, which picks bow or melee from the held item.
        UndeadGear.equipSummon(this, getVariant());
        reassessWeaponGoal();
        // Summoned skeletons carry the caster's level.
        MobLevelEvents.assignSummon(this, casterLevel);
        // Health is refilled after level scaling, since scaling can raise max health above the
        // current value.
        setHealth(getMaxHealth());
        setPersistenceRequired();
    }

    public boolean isWild() {
        return this.lifeTicks < 0;
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Only egg spawns that have no owner and aren't wild are re-equipped; natural spawns and
        // reloaded summons keep their roll.
        if (EggSpawns.fromEgg(spawnType) && !isWild() && ownerId == null) {
            // Clear the vanilla equipment roll from every slot except the body slot.
            for (EquipmentSlot s : EquipmentSlot.values()) {
                if (s != EquipmentSlot.BODY) setItemSlot(s, ItemStack.EMPTY);
            }
            // Bind to a master if one is found; otherwise stay unowned and permanent.
            ServerPlayer master = EggSpawns.master(level, this);
            if (master != null) {
                // Duration 0 makes an egg-bound servant permanent.
                setupSummon(master, EggSpawns.level(master), 0);
            } else {
                // Zero rather than negative keeps it out of isWild, so a reload gives it summon
                // gear instead of a random roll.
                this.lifeTicks = 0;
                UndeadGear.equipSummon(this, getVariant());
                reassessWeaponGoal();
                setHealth(getMaxHealth());
            }
        }
        return data;
    }

    /**
     * Installs the bow goal when a bow is held, otherwise the melee goal.
     * Server side only.
     */
    public void reassessWeaponGoal() {
        // Goals only exist server side; the null check covers calls before the level is set.
        if (level() == null || level().isClientSide) return;
        // Both goals are built once and reused, so removeGoal can find the same instances on later
        // calls.
        if (oldBowGoal == null) {
            oldBowGoal = new net.minecraft.world.entity.ai.goal.RangedBowAttackGoal<SkeletonServantEntity>(
                this, 1.0D, 20, 15.0F);
            // Melee goal that toggles the aggressive flag while active.
            oldMeleeGoal = new net.minecraft.world.entity.ai.goal.MeleeAttackGoal(this, 1.2D, false) {
                @Override public void stop() { super.stop(); SkeletonServantEntity.this.setAggressive(false); }
                @Override public void start() { super.start(); SkeletonServantEntity.this.setAggressive(true); }
            };
        }
        // Both are removed first so exactly one attack goal sits at priority 4 after any number of
        // calls.
        goalSelector.removeGoal(oldBowGoal);
        goalSelector.removeGoal(oldMeleeGoal);
        ItemStack weapon = getItemInHand(ProjectileUtil.getWeaponHoldingHand(
            this, item -> item instanceof net.minecraft.world.item.BowItem));
        if (weapon.getItem() instanceof net.minecraft.world.item.BowItem) {
            // Hard difficulty fires every 20 ticks; other difficulties every 40.
            oldBowGoal.setMinAttackInterval(level().getDifficulty()
                == net.minecraft.world.Difficulty.HARD ? 20 : 40);
            goalSelector.addGoal(4, oldBowGoal);
        } else {
            goalSelector.addGoal(4, oldMeleeGoal);
        }
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        playSound(SoundEvents.PLAYER_ATTACK_STRONG, 0.6F, 0.8F + random.nextFloat() * 0.2F);
    }

    @Override
    protected void registerGoals() {
        // No sun-avoidance goals; the attack goal is installed by reassessWeaponGoal.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The supplier stops following whenever the owner is cleared.
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.1D, 10.0F, 4.0F, 24.0F,
            () -> getOwnerUUID() != null));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Auto-targets mobs that AllyUtil allows.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true,
            false, e -> AllyUtil.autoTarget(this, e)));
    }

    /** Counts down the summon lifetime and vanishes in a puff when it runs out. */
    @Override
    public void tick() {
        super.tick();
        // Zero or negative lifetimes never count down, which keeps permanent and wild skeletons
        // alive.
        if (level().isClientSide || lifeTicks <= 0) return;
        // Decrementing before the compare removes a 1800 summon on its 1800th server tick.
        if (--lifeTicks == 0) {
            if (level() instanceof ServerLevel s) {
                s.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(),
                    15, 0.3D, 0.6D, 0.3D, 0.02D);
            }
            discard();
        }
    }

    /**
     * Suppresses the sunlight burning that other skeletons take.
     */
    @Override protected boolean isSunBurnTick() { return false; }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Shielded attackers can't hurt it; damage without an attacker or
        // that bypasses invulnerability always gets through.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
            && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        return super.isAlliedTo(entity) || AllyUtil.isAlly(this, entity);
    }

    /** Never attacks allies. */
    @Override
    public boolean canAttack(LivingEntity target) {
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override protected boolean shouldDespawnInPeaceful() { return false; }
    /**
     * Servants must survive when no player is near, since they have no natural respawn.
     */
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }
    @Override protected SoundEvent getAmbientSound() { return SoundEvents.SKELETON_AMBIENT; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.SKELETON_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.SKELETON_DEATH; }
    @Override protected SoundEvent getStepSound() { return SoundEvents.SKELETON_STEP; }

    @Override
    @Nullable
    public UUID getOwnerUUID() { return ownerId; }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerId = uuid; }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Saves without the key fall back to the default summon lifetime.
        this.lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : 1800;
        // Strip saved bows and chainmail helmets.
        if (getMainHandItem().is(net.minecraft.world.item.Items.BOW))
            setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        // Bows are stripped before the empty-hand check below, so a stripped skeleton gets
        // re-equipped in the same load.
        if (getItemBySlot(EquipmentSlot.HEAD).is(net.minecraft.world.item.Items.CHAINMAIL_HELMET))
            setItemSlot(EquipmentSlot.HEAD, ItemStack.EMPTY);
        // Re-equip an empty-handed skeleton: wild ones roll random gear,
        // others get their variant's summon gear.
        if (getMainHandItem().isEmpty()) {
            // Wild skeletons keep their random loot; owned and egg ones get their fixed variant
            // set.
            if (isWild()) UndeadGear.equipRandom(this, random, true);
            else UndeadGear.equipSummon(this, getVariant());
        }
        // Goals are not saved, so the attack goal is rebuilt from the gear after every load.
        reassessWeaponGoal();
    }
}
