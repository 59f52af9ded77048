/*
 * Extends the shared merchant entity with elf-specific spawning, skins, alliances and voice.
 * spawn() places the merchant, sets its type, restricts it to its block and sets its lineage
 * without calling finalizeSpawn, so the chosen type stands. finalizeSpawn instead picks one of
 * three elven merchant types at random and fills in a missing lineage. When alertDefenders runs,
 * idle combat elves within 32 blocks are also set on the attacker.
 */
package com.zalvoro.elf;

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

/** An elven merchant &mdash; arcanist, alchemist or smith. */
public class ElfMerchantEntity extends MerchantEntity {

    public ElfMerchantEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * finalizeSpawn is not called here, so the given merchant type is not replaced by a random
     * one.
     */
    public static ElfMerchantEntity spawn(ServerLevelAccessor level, BlockPos pos, MerchantType type,
                                          int homeRadius, @Nullable SubRace lineage) {
        ElfMerchantEntity m = new ElfMerchantEntity(ModEntities.ELF_MERCHANT.get(), level.getLevel());
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        m.setMerchantType(type);
        m.restrictTo(pos, homeRadius);
        m.setLineage(lineage);
        level.addFreshEntityWithPassengers(m);
        return m;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // The base spawn runs first; the type chosen afterwards replaces any type set earlier, and
        // each of the three types has a 1 in 3 chance.
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        MerchantType[] types = {MerchantType.ELF_ARCANIST, MerchantType.ELF_ALCHEMIST, MerchantType.ELF_SMITH};
        setMerchantType(types[random.nextInt(types.length)]);
        if (getLineage() == null) setLineage(random.nextBoolean() ? SubRace.WOOD_ELF : SubRace.DARK_ELF);
        return result;
    }

    public String getSkinName() {
        // Any type other than alchemist or smith, including the arcanist, uses the arcanist skin.
        return switch (getMerchantType()) {
            case ELF_ALCHEMIST -> "merchant_alchemist";
            case ELF_SMITH -> "merchant_smith";
            default -> "merchant_arcanist";
        };
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied with all elven folk.
        return ElfEntity.isElfFolk(other) || super.isAlliedTo(other);
    }

    @Override
    protected void alertDefenders(LivingEntity attacker) {
        super.alertDefenders(attacker);
        // ... and set nearby idle combat elves on the attacker.
        for (ElfEntity e : level().getEntitiesOfClass(ElfEntity.class,
                getBoundingBox().inflate(32.0),
                a -> a.isAlive() && a.getTarget() == null && !a.noncombatant())) {
            e.setTarget(attacker);
        }
    }

    @Override
    public float getVoicePitch() {
        // 20% above the base pitch.
        return super.getVoicePitch() * 1.2f;
    }
}
