/*
 * Furrier merchant that shares the lycanthrope allegiance: isAlliedTo counts all folk, and being
 * attacked draws idle combatant lycanthropes within 32 blocks onto the attacker on top of the base
 * merchant's own alert. spawn places it centred with a random yaw, sets its merchant type,
 * restriction and lineage, then adds it. finalizeSpawn sets the furrier type again after the base
 * call and rolls a random lineage if none is set.
 */
package com.zalvoro.lycan;

import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * Lycanthrope furrier merchant. Allied with the lycanthrope folk and rallies
 * nearby lycanthropes against anyone who attacks it.
 */
public class LycanthropeMerchantEntity extends MerchantEntity {

    public LycanthropeMerchantEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static LycanthropeMerchantEntity spawn(ServerLevelAccessor level, BlockPos pos,
                                                  int homeRadius, @Nullable SubRace lineage) {
        LycanthropeMerchantEntity m = new LycanthropeMerchantEntity(ModEntities.LYCAN_MERCHANT.get(),
                level.getLevel());
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360.0F, 0.0F);
        m.setMerchantType(MerchantType.LYCAN_FURRIER);
        m.restrictTo(pos, homeRadius);
        m.setLineage(lineage);
        level.addFreshEntityWithPassengers(m);
        return m;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Runs after super so this type is the one that remains.
        setMerchantType(MerchantType.LYCAN_FURRIER);
        if (getLineage() == null) setLineage(LycanthropeEntity.randomLineage(random));
        return result;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return LycanthropeEntity.isLycanFolk(other) || super.isAlliedTo(other);
    }

    @Override
    protected void alertDefenders(LivingEntity attacker) {
        super.alertDefenders(attacker);
        // Only live lycanthropes with no current target join, and civilians are excluded, as
        // setTarget would null them anyway.
        for (LycanthropeEntity e : level().getEntitiesOfClass(LycanthropeEntity.class,
                getBoundingBox().inflate(32.0D),
                e -> e.isAlive() && e.getTarget() == null && !e.noncombatant())) {
            e.setTarget(attacker);
        }
    }
}
