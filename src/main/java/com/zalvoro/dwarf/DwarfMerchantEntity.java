package com.zalvoro.dwarf;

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

/** A dwarven merchant of the hold &mdash; smith or alchemist. Allied with the hold folk. */
public class DwarfMerchantEntity extends MerchantEntity {

    public DwarfMerchantEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Places a merchant of the given type, kept within homeRadius of pos; finalizeSpawn is not run. */
    public static DwarfMerchantEntity spawn(ServerLevelAccessor level, BlockPos pos, MerchantType type,
                                            int homeRadius, @Nullable SubRace lineage) {
        DwarfMerchantEntity m = new DwarfMerchantEntity(ModEntities.DWARF_MERCHANT.get(), level.getLevel());
        // Centred on the block (+0.5 on x and z) with a random yaw from 0 to 360 degrees.
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        m.setMerchantType(type);
        // Anchors the home at pos, so the merchant stays within homeRadius of where it was placed.
        m.restrictTo(pos, homeRadius);
        m.setLineage(lineage);
        // finalizeSpawn is skipped, so the type and lineage set above are final; a null lineage
        // stays null.
        level.addFreshEntityWithPassengers(m);
        return m;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Only the two dwarven trades; a type set before (smith or alchemist) is kept.
        MerchantType t = getMerchantType();
        if (t != MerchantType.DWARF_SMITH && t != MerchantType.DWARF_ALCHEMIST) {
            setMerchantType(random.nextBoolean() ? MerchantType.DWARF_SMITH : MerchantType.DWARF_ALCHEMIST);
        }
        // A lineage is rolled only when none is set, with even odds of mountain or hill.
        if (getLineage() == null) setLineage(random.nextBoolean() ? SubRace.MOUNTAIN_DWARF : SubRace.HILL_DWARF);
        return result;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Hold folk count as allies even where the base merchant alliance does not.
        return DwarfEntity.isHoldFolk(other) || super.isAlliedTo(other);
    }

    @Override
    protected void alertDefenders(LivingEntity attacker) {
        super.alertDefenders(attacker);
        // Idle fighting dwarves within 32 blocks take up the attacker; civilians stay out of it.
        for (DwarfEntity d : level().getEntitiesOfClass(DwarfEntity.class,
                getBoundingBox().inflate(32.0),
                d -> d.isAlive() && d.getTarget() == null && !d.noncombatant())) {
            d.setTarget(attacker);
        }
    }

    @Override
    public float getVoicePitch() {
        // Lowers the base voice pitch by 30%, so 1.0 becomes 0.7.
        return super.getVoicePitch() * 0.7f;
    }
}
