/*
 * Defines a stronger troll that raises the troll's base health, damage and armor, returns its own
 * regenShare value, and adds a synced skin index that is rolled on spawn and saved to NBT.
 */
package com.zalvoro.monster;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A heavier, tougher troll that wears one of two skins, picked at random on spawn.
 */
public class WarTrollEntity extends TrollEntity {

    /**
     * DATA_SKIN stores a position in this array, so reordering it changes existing trolls' skins.
     */
    public static final String[] SKIN_NAMES = {"guu", "gogin"};
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(WarTrollEntity.class, EntityDataSerializers.INT);

    public WarTrollEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 50;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Adding an attribute the troll builder already holds replaces its value, so these three
        // override the troll's base stats.
        return TrollEntity.createAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ARMOR, 7.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SKIN, 0);
    }

    public String getSkinName() {
        // floorMod keeps any stored int in range: 3 and -1 both map to gogin.
        return SKIN_NAMES[Math.floorMod(entityData.get(DATA_SKIN), SKIN_NAMES.length)];
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Picked before super.finalizeSpawn so the skin is already set when the inherited spawn
        // logic runs.
        entityData.set(DATA_SKIN, level.getRandom().nextInt(SKIN_NAMES.length));
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    protected float regenShare() {
        return 0.017F;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Skin", entityData.get(DATA_SKIN));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A missing Skin tag reads as 0, giving guu.
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
    }
}
