package com.zalvoro.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.level.block.state.BlockState;

/**
 * The victim: a frail angel that drifts slowly down and barely hurts. Its weapon is its death —
 * when it dies, the curse paralyses every foe around it.
 */
public class VictimAngelEntity extends Monster {

    /** Share of natural spawn attempts that pass, under the open sky. */
    public static final float SPAWN_CHANCE = 0.1F;

    public VictimAngelEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Fifteen experience points on death.
        this.xpReward = 15;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 14.0)
                .add(Attributes.ATTACK_DAMAGE, 0.5)
                .add(Attributes.MOVEMENT_SPEED, 0.24)
                // low gravity: it floats down slowly
                .add(Attributes.GRAVITY, 0.02)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    /** Natural spawns are rare and need the open sky; spawners, eggs and commands always pass. */
    public static boolean checkSpawn(EntityType<VictimAngelEntity> type, ServerLevelAccessor level,
                                     MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Checked first, so peaceful blocks even spawners and eggs.
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        // Only natural and chunk-generation spawns face the sky and chance test; every other spawn
        // type passes here.
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        if (!natural) return true;
        // Needs the open sky, then passes about one time in ten (0.1).
        return level.canSeeSky(pos) && random.nextFloat() < SPAWN_CHANCE;
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.0D, false));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Only players are hunted, and only ones it can see; anything else becomes a target only
        // by hurting it first.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override
    public void die(DamageSource source) {
        // die can run more than once; the curse is only released on the first death, on the server.
        boolean wasDead = this.dead;
        super.die(source);
        if (wasDead || level().isClientSide) return;
        VictimCurse.unleash(this, source, false);
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // no fall damage
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.ALLAY_AMBIENT_WITHOUT_ITEM; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.ALLAY_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.ALLAY_DEATH; }

    @Override
    public float getVoicePitch() {
        // A fresh pitch from 0.8 to 0.9 on every call.
        return 0.8F + this.random.nextFloat() * 0.1F;
    }
}
