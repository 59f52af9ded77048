package com.zalvoro.entity;

import javax.annotation.Nullable;

import net.minecraft.world.DifficultyInstance;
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
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A revenant: an armed, armoured undead warrior of the zombie kind. It neither burns in the sun,
 * nor drowns into something else, nor comes as a baby.
 */
public class RevenantEntity extends Zombie {

    /** Texture stems under textures/entity/undead/, each with a _glow twin; indexed by getVariant(). */
    public static final String[] VARIANT_NAMES = {"revenant_ash", "revenant_bog", "revenant_crypt"};

    public RevenantEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        // Ten experience points on death.
        this.xpReward = 10;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Builds on the zombie attributes and overrides these five values.
        return Zombie.createAttributes()
                .add(Attributes.MAX_HEALTH, 36.0)
                .add(Attributes.ATTACK_DAMAGE, 5.0)
                .add(Attributes.ARMOR, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Per-revenant variant (0..2) from the UUID: stable across saves, needs no sync. */
    public int getVariant() {
        // XOR of both UUID halves, wrapped into 0..length-1. floorMod keeps a negative XOR in
        // range: -1 gives 2 for three names. Adding a name reshuffles the variants of existing
        // revenants.
        return (int) Math.floorMod(getUUID().getLeastSignificantBits()
                ^ getUUID().getMostSignificantBits(), (long) VARIANT_NAMES.length);
    }

    /**
     * super is not called, so none of the zombie's own goals are added; only the goals below run.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Whoever hurts it takes first place among targets.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Players first, then any other prey; truces and undead neutrality are UndeadHostility's.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                e -> UndeadHostility.isPrey(this, e)));
        // LivingEntity includes players, but the players goal at priority 2 is checked first.
        // Interval 10 means a search roughly one tick in ten; the target must be seen but need not
        // be reachable.
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> UndeadHostility.isPrey(this, e)));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // With no group data, the zombie spawn logic could roll a baby or a jockey. Passing data
        // with both flags false rules both out.
        if (data == null) {
            data = new Zombie.ZombieGroupData(false, false);
        }
        // Gear is equipped after super, so it comes after the zombie's own spawn setup.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Natural, structure and raised revenants all roll their old gear here; no bows.
        UndeadGear.equipRandom(this, this.random, false);
        return result;
    }

    @Override
    public boolean isBaby() {
        // Always adult, whatever the baby flag says.
        return false;
    }

    @Override
    protected boolean isSunSensitive() {
        return false;
    }

    @Override
    protected boolean convertsInWater() {
        return false;
    }
}
