/*
 * A HumanLordEntity variant for village chiefs. It spawns centred on a block with a random name
 * index and an eight-block home radius, and takes its name and title keys from its own prefix. It
 * is always a monk, adds a goal to target nearby hostile mobs, and uses villager sounds. Quests,
 * guard calls and saving come from HumanLordEntity.
 */
package com.zalvoro.human;

import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.RpgClass;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;

/**
 * The chief of a human village: a lord who is also a monk and strikes down
 * hostile mobs that come near.
 */
public class VillageChiefEntity extends HumanLordEntity {
    /** His level. */
    public static final int LEVEL = 20;

    public VillageChiefEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Places one chief at {@code pos}. */
    public static VillageChiefEntity spawn(ServerLevel level, BlockPos pos, float yaw) {
        // Unlike the lord's spawn, this sets no lineage or faction, so the faction stays at its
        // synced default.
        VillageChiefEntity chief = new VillageChiefEntity(ModEntities.VILLAGE_CHIEF.get(), level);
        chief.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        chief.setYHeadRot(yaw);
        // The shared NAMES count bounds the name index, so chief names use the same 0 to 9 range
        // under their own key prefix.
        chief.setNameIndex(level.getRandom().nextInt(NAMES));
        chief.setMerchantType(MerchantType.LORD);
        // A wider 8-block home radius than the lord's 4.
        chief.restrictTo(pos, 8);
        level.addFreshEntityWithPassengers(chief);
        return chief;
    }

    @Override
    protected String nameKeyPrefix() { return "entity.zalvoro.village_chief"; }

    /** Always a monk. */
    @Override
    public RpgClass rpgClass() {
        // Ignores faction, unlike the parent, which picks paladin or commander from it.
        return RpgClass.MONK;
    }

    /** Targets hostile mobs, except creepers and allies. */
    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority 2 places this after the inherited HurtByTargetGoal at 1. The arguments are a
        // random check interval of 5, must-see true and must-reach false. Only Enemy mobs that are
        // not creepers and not allied to the chief qualify.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<Mob>(
                this, Mob.class, 5, true, false,
                e -> e instanceof Enemy
                        && !(e instanceof Creeper)
                        && !isAlliedTo(e)));
    }

    // Sounds like a villager.
    @Override
    @Nullable
    protected SoundEvent getAmbientSound() { return SoundEvents.VILLAGER_AMBIENT; }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.VILLAGER_HURT; }

    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.VILLAGER_DEATH; }
}
