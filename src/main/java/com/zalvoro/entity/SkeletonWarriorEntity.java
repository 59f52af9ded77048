package com.zalvoro.entity;

import javax.annotation.Nullable;

import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The wild form of the skeleton servant: a natural undead warrior with random old gear that hunts
 * players, and despawns like any other monster.
 */
public class SkeletonWarriorEntity extends SkeletonServantEntity {

    public SkeletonWarriorEntity(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
        // Every warrior is made wild as it is built, before any saved data is read.
        makeWild();
        this.xpReward = 10;
    }

    @Override
    protected void registerGoals() {
        // The hunting goals sit at 5 and 6, below the goals the servant already registers.
        super.registerGoals();
        // Unowned, it hunts players and other prey; truces and undead neutrality are UndeadHostility's.
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> getOwnerUUID() == null && UndeadHostility.isPrey(this, p)));
        // The owner check runs on every target test, so an owned warrior stops picking new prey.
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> getOwnerUUID() == null && UndeadHostility.isPrey(this, e)));
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData data = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Wild ones roll random gear, a bow possible; the attack goal follows the weapon.
        UndeadGear.equipRandom(this, this.random, true);
        // Must follow equipRandom; the goal is chosen from the weapon just rolled, bow or melee.
        reassessWeaponGoal();
        return data;
    }

    /** A natural monster: it leaves in peaceful and despawns far from players unless kept. */
    @Override protected boolean shouldDespawnInPeaceful() { return true; }
    /**
     * Always eligible at any distance; whether it is actually removed is left to the usual despawn
     * rules.
     */
    @Override public boolean removeWhenFarAway(double distanceToClosestPlayer) { return true; }
}
