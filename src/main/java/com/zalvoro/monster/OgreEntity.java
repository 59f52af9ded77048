/*
 * A slow, hard-hitting melee monster whose look is a synced skin index. The index is rolled in
 * finalizeSpawn, saved under "Skin", and mapped to a texture stem by getSkinName. Natural spawns
 * come one per cluster, and finalizeSpawn then calls SpawnPacks.spawnCompanions to add the rest of
 * the pack. Ogres count every other ogre, and anything BruteKin accepts, as an ally.
 */
package com.zalvoro.monster;

import com.zalvoro.entity.SpawnPacks;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/** A big, slow brute that hits hard. Ogres come in small packs and wear one of a few skins. */
public class OgreEntity extends Monster {

    /** Texture stems under textures/entity/ogre/; stored by index, so keep the order. */
    public static final String[] SKIN_NAMES = {"ogre_tan", "ogre_grey", "ogre_brown"};
    /**
     * The skin is stored as an int index rather than a name, and it is synced so the client can
     * read it through getSkinName.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(OgreEntity.class, EntityDataSerializers.INT);

    public OgreEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 20;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 60.0)
                .add(Attributes.ATTACK_DAMAGE, 9.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.7)
                .add(Attributes.ATTACK_KNOCKBACK, 1.5)
                .add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // With the last argument false, the ogre drops the chase once it loses sight of its
        // target. The troll passes true here.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // Damage from another ogre never makes it retaliate. When something else hits it,
        // setAlertOthers also turns nearby ogres on the attacker.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this, OgreEntity.class).setAlertOthers());
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        // A lower-priority fallback that hunts any living thing MonsterPrey accepts, without
        // needing to see or reach it. It checks on a random interval of 10.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
                living -> MonsterPrey.isPrey(living)));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SKIN, 0);
    }

    public String getSkinName() {
        // floorMod keeps any stored value inside the array, so an index of 4 maps to ogre_grey and
        // -1 maps to ogre_moss.
        return SKIN_NAMES[Math.floorMod(entityData.get(DATA_SKIN), SKIN_NAMES.length)];
    }

    @Override
    public int getMaxSpawnClusterSize() {
        // Natural spawns come one at a time; SpawnPacks brings the rest of the pack.
        return 1;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // The skin is set before the super call and before the companions spawn.
        entityData.set(DATA_SKIN, level.getRandom().nextInt(SKIN_NAMES.length));
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Companions are passed the original data argument, not the result of the super call.
        SpawnPacks.spawnCompanions(this, level, difficulty, spawnType, data);
        return result;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Ogres are checked first, then BruteKin; only if both say no does the ordinary team check
        // decide.
        if (other instanceof OgreEntity || BruteKin.kin(this, other)) return true;
        return super.isAlliedTo(other);
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.HOGLIN_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.RAVAGER_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }

    @Override
    public float getVoicePitch() {
        // Gives a pitch between 0.7 and 0.8, lower than most mobs.
        return 0.7F + this.random.nextFloat() * 0.1F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Skin", entityData.get(DATA_SKIN));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without "Skin" reads as 0, which gives ogre_tan.
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
    }
}
