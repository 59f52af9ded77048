/*
 * Brute-side trader whose behaviour follows from its registered entity type. kind() maps that type
 * to a Kind, and the Kind picks the MerchantType, the baby flag, the hurt and death sounds and the
 * voice pitch. Both spawn() and finalizeSpawn set the trade and a 6-block home radius around the
 * spawn block. Allegiance comes from BruteKin: damage from kin is refused, kin count as allies,
 * and kin with no target take up this merchant's attacker.
 */
package com.zalvoro.monster;

import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The brute side's traders — one {@link MerchantType} per kind, kept close to
 * the spot they were spawned at.
 */
public class BruteMerchantEntity extends MerchantEntity {

    public enum Kind { GOBLIN, OGRE, TROLL }

    public BruteMerchantEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Any type other than the ogre or troll merchant falls back to GOBLIN, including a type that
     * is none of the three.
     */
    public Kind kind() {
        EntityType<?> t = getType();
        if (t == ModEntities.OGRE_MERCHANT.get()) return Kind.OGRE;
        if (t == ModEntities.TROLL_MERCHANT.get()) return Kind.TROLL;
        return Kind.GOBLIN;
    }

    private MerchantType trade() {
        return switch (kind()) {
            case GOBLIN -> MerchantType.GOBLIN_TRADER;
            case OGRE -> MerchantType.OGRE_TRADER;
            case TROLL -> MerchantType.TROLL_TRADER;
        };
    }

    public static EntityType<BruteMerchantEntity> type(Kind kind) {
        return switch (kind) {
            case GOBLIN -> ModEntities.GOBLIN_MERCHANT.get();
            case OGRE -> ModEntities.OGRE_MERCHANT.get();
            case TROLL -> ModEntities.TROLL_MERCHANT.get();
        };
    }

    /**
     * Returns quietly when the type yields no entity. Otherwise it centres the merchant on the
     * block with a random yaw in [0, 360) and adds it with any passengers.
     */
    public static void spawn(ServerLevelAccessor level, BlockPos pos, Kind kind) {
        BruteMerchantEntity m = type(kind).create(level.getLevel());
        if (m == null) return;
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360f, 0f);
        m.setMerchantType(m.trade());
        m.restrictTo(pos, 6);
        level.addFreshEntityWithPassengers(m);
    }

    /** Spawns through the vanilla finalize hook set the trade and home area too. */
    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // These run after super so the kind-based trade and home area apply to spawns that go
        // through this hook rather than through spawn().
        setMerchantType(trade());
        restrictTo(blockPosition(), 6);
        return result;
    }

    @Override public boolean isBaby() { return kind() == Kind.GOBLIN; }

    // Kin: never hurt by the brute side, and kin nearby rally against an attacker.

    @Override
    public boolean isAlliedTo(Entity other) {
        return BruteKin.kin(this, other) || super.isAlliedTo(other);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Refused hits return false and deal no damage. A source with no entity is never kin,
        // since brute(null) is false.
        if (BruteKin.kin(this, source.getEntity())) return false;
        return super.hurt(source, amount);
    }

    @Override
    protected void alertDefenders(LivingEntity attacker) {
        // The search box reaches 32 blocks out on each side. Mobs that already have a target keep
        // it, and the merchant never alerts itself because kin needs two different entities.
        for (Mob m : level().getEntitiesOfClass(Mob.class, getBoundingBox().inflate(32.0),
                m -> m.isAlive() && m.getTarget() == null && BruteKin.kin(this, m))) {
            m.setTarget(attacker);
        }
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return null;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return kind() == Kind.GOBLIN ? SoundEvents.PILLAGER_HURT : SoundEvents.RAVAGER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return kind() == Kind.GOBLIN ? SoundEvents.PILLAGER_DEATH : SoundEvents.RAVAGER_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Goblins get 1.6 and ogres and trolls 0.6, matching the pillager and ravager sounds
        // chosen above.
        return kind() == Kind.GOBLIN ? 1.6f : 0.6f;
    }
}
