/*
 * Creates and configures lizard-village traders: a MerchantEntity kept as the TRIBAL type with one
 * of five lineages. spawn places a trader directly, while finalizeSpawn covers the game's own
 * spawning, and both paths leave the trader TRIBAL with a lineage. When the trader is attacked,
 * the parent alerts its defenders, and then nearby idle lizardman fighters target the attacker.
 * Any lizard-faction entity counts as its ally.
 */
package com.zalvoro.lizard;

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

/** The lizardman village's tribal trader. Allied with the lizardmen, who rally to it. */
public class LizardTraderEntity extends MerchantEntity {

    /** How far the trader wanders from where it was placed. */
    public static final int HOME_RADIUS = 8;

    /**
     * The pool a lineage is drawn from, each with a one-in-five chance.
     */
    private static final SubRace[] LINEAGES = {
            SubRace.GREEN_CLAW, SubRace.RED_EYE, SubRace.DRAGON_FANG, SubRace.RAZOR_TAIL, SubRace.SMALL_FANG};

    public LizardTraderEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static LizardTraderEntity spawn(ServerLevelAccessor level, BlockPos pos) {
        return spawn(level, pos, null);
    }

    /** Places a trader kept near pos; a null lineage is rolled at random. */
    public static LizardTraderEntity spawn(ServerLevelAccessor level, BlockPos pos, @Nullable SubRace lineage) {
        LizardTraderEntity m = new LizardTraderEntity(ModEntities.LIZARD_TRADER.get(), level.getLevel());
        // Centres the trader on the block and turns it to face a random way.
        m.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.getRandom().nextFloat() * 360.0F, 0.0F);
        m.setMerchantType(MerchantType.TRIBAL);
        m.restrictTo(pos, HOME_RADIUS);
        m.setLineage(lineage != null ? lineage : LINEAGES[level.getRandom().nextInt(LINEAGES.length)]);
        // finalizeSpawn is not called on this path, so the type and lineage are set above, before
        // the trader is added.
        level.addFreshEntityWithPassengers(m);
        return m;
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Set after the parent call, so the trader is TRIBAL whatever that call did.
        setMerchantType(MerchantType.TRIBAL);
        // A lineage already set is kept; only a missing one is rolled.
        if (getLineage() == null) setLineage(LINEAGES[random.nextInt(LINEAGES.length)]);
        return result;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return LizardmanEntity.isLizardFaction(other) || super.isAlliedTo(other);
    }

    @Override
    protected void alertDefenders(LivingEntity attacker) {
        super.alertDefenders(attacker);
        // Idle lizardman fighters within 32 blocks take up the attacker.
        for (LizardmanEntity e : level().getEntitiesOfClass(LizardmanEntity.class,
                getBoundingBox().inflate(32.0),
                e -> e.isAlive() && e.getTarget() == null && !e.noncombatant())) {
            // The search box reaches 32 blocks along each axis, so a fighter on a diagonal can be
            // more than 32 blocks away. Fighters that already have a target, or are marked
            // noncombatant, are left alone.
            e.setTarget(attacker);
        }
    }
}
