package com.zalvoro.dwarf;

import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The dwarf chief: a Knight lord whose guards are the nearby dwarves and whose allies are the hold folk.
 */
public class DwarfChiefEntity extends HumanLordEntity {

    public DwarfChiefEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * Spawns the chief at the given position and facing, with a random name, as a lord merchant kept near
     * his seat and of the given lineage.
     */
    public static DwarfChiefEntity spawn(ServerLevelAccessor level, BlockPos pos, float yaw,
            @Nullable SubRace lineage) {
        DwarfChiefEntity chief = new DwarfChiefEntity(ModEntities.DWARF_CHIEF.get(), level.getLevel());
        // Centres the chief on the block; the pitch is 0, so he looks level.
        chief.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0);
        chief.setYHeadRot(yaw);
        // The name index is drawn from 0 to 9.
        chief.setNameIndex(level.getRandom().nextInt(10));
        chief.setMerchantType(MerchantType.LORD);
        // Keeps him within 4 blocks of the given position.
        chief.restrictTo(pos, 4); // keeps him near his seat
        // A null lineage is passed on as given.
        chief.setLineage(lineage);
        level.addFreshEntityWithPassengers(chief);
        return chief;
    }

    @Override
    protected String nameKeyPrefix() {
        return "entity.zalvoro.dwarf_chief";
    }

    @Override
    public RpgClass rpgClass() {
        return RpgClass.KNIGHT;
    }

    @Nullable
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType reason, @Nullable SpawnGroupData data) {
        return super.finalizeSpawn(level, difficulty, reason, data);
    }

    /** Sets every idle dwarf within 48 blocks on the attacker. */
    @Override
    protected void callGuards(LivingEntity attacker) {
        // Only living dwarves with no target are recruited within 48 blocks, so a dwarf already
        // fighting keeps its target.
        for (DwarfEntity d : level().getEntitiesOfClass(DwarfEntity.class,
                getBoundingBox().inflate(48), dwarf -> dwarf.isAlive() && dwarf.getTarget() == null)) {
            d.setTarget(attacker);
        }
    }

    @Override
    public boolean isAlliedTo(Entity entity) {
        // Hold folk count as allies first; otherwise the parent lord's alliance rules decide.
        return DwarfEntity.isHoldFolk(entity) || super.isAlliedTo(entity);
    }

    // ── Lower, gruffer voice ──────────
    @Override
    public float getVoicePitch() {
        // A 0.7 factor gives a lower voice than the parent's pitch.
        return super.getVoicePitch() * 0.7f;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }
}
