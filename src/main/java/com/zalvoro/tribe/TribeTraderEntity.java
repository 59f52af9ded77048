/*
 * A merchant that keeps its tribe and skin in two synced integers, so both sides read the same
 * values. Its wares, size, fire immunity, name, sounds and allegiance all come from that tribe.
 * The tribe is set in one of two ways: spawn picks it together with a random skin and a home, and
 * finalizeSpawn picks it by biome unless a structure placed the trader. Attacks on the trader
 * rally nearby kin tribesmen, and kin cannot hurt it. Save data stores the tribe by its id rather
 * than its ordinal.
 */
package com.zalvoro.tribe;

import com.zalvoro.merchant.MerchantEntity;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.SubRace;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A merchant belonging to a tribe. Its tribe decides its wares, look, size and sounds.
 */
public class TribeTraderEntity extends MerchantEntity implements TribeMember {
    /**
     * Holds the Tribe's ordinal, which tribe() turns back with Tribe.byOrdinal; it reads 0 until a
     * tribe is set.
     */
    private static final EntityDataAccessor<Integer> DATA_TRIBE =
            SynchedEntityData.defineId(TribeTraderEntity.class, EntityDataSerializers.INT);
    /**
     * Index into the current tribe's skins array, drawn with nextInt(skins.length) so it stays
     * within that tribe's range.
     */
    private static final EntityDataAccessor<Integer> DATA_SKIN =
            SynchedEntityData.defineId(TribeTraderEntity.class, EntityDataSerializers.INT);

    public TribeTraderEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** Spawn a trader of the given tribe, kept near the given position. */
    public static TribeTraderEntity spawn(ServerLevelAccessor level, BlockPos pos, Tribe tribe,
                                          @Nullable SubRace lineage) {
        TribeTraderEntity trader = new TribeTraderEntity(ModEntities.TRIBE_TRADER.get(), level.getLevel());
        // Adding 0.5 centres the trader on the block, and the yaw is a random angle in [0, 360).
        trader.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5,
                level.getRandom().nextFloat() * 360F, 0F);
        trader.setTribe(tribe);
        // The skin is rolled after setTribe because its range comes from the chosen tribe's own
        // skins array.
        trader.entityData.set(DATA_SKIN, level.getRandom().nextInt(tribe.skins.length));
        // Keeps the trader within 8 blocks of the spawn position.
        trader.restrictTo(pos, 8);
        trader.setLineage(lineage);

        level.addFreshEntityWithPassengers(trader);
        return trader;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_TRIBE, 0);
        builder.define(DATA_SKIN, 0);
    }

    @Override
    public boolean fireImmune() {
        return tribe().fireproof() || super.fireImmune();
    }

    @Override
    public Tribe tribe() {
        return Tribe.byOrdinal(entityData.get(DATA_TRIBE));
    }

    @Override
    public int skinIndex() {
        return entityData.get(DATA_SKIN);
    }

    @Override
    public TribeMember.Look look() {
        return TribeMember.Look.TRADER;
    }

    /**
     * Stores the ordinal, switches the wares to the tribe's merchant type and sets the scale
     * attribute's base value when the attribute exists. The skin is not touched here, so callers
     * that change the tribe roll a matching skin themselves.
     */
    public void setTribe(Tribe tribe) {
        entityData.set(DATA_TRIBE, tribe.ordinal());
        setMerchantType(tribe.merchant());

        AttributeInstance scale = getAttribute(Attributes.SCALE);
        if (scale != null) {
            scale.setBaseValue(tribe.scale);
        }
    }

    @Override
    protected void refreshLook() {
        // Names the trader after its tribe.
        super.refreshLook();
        setCustomName(Component.translatable("entity.zalvoro.tribe_trader.title",
                tribe().displayName()).withStyle(ChatFormatting.GOLD));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);

        // Outside structures the tribe is chosen from the biome at the trader's block, and a new
        // skin is rolled for it. Structure spawns keep the tribe already in synced data but pass
        // it through setTribe again, so its merchant type and scale are applied.
        if (spawnType != MobSpawnType.STRUCTURE) {
            Tribe chosen = Tribe.forBiome(level.getBiome(blockPosition()), level.getRandom());
            setTribe(chosen);
            entityData.set(DATA_SKIN, level.getRandom().nextInt(chosen.skins.length));
        } else {
            setTribe(tribe());
        }
        // The home is wherever the trader stands at this point, with a radius of 8.
        restrictTo(blockPosition(), 8);
        return result;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return TribeMember.kin(this, other) || super.isAlliedTo(other);
    }

    @Override
    protected void alertDefenders(LivingEntity attacker) {
        super.alertDefenders(attacker);

        // Only living tribesmen of the same tribe, within 32 blocks of the bounding box and with
        // no target yet, are rallied, so any already fighting keep their current foe.
        List<TribesmanEntity> kin = level().getEntitiesOfClass(TribesmanEntity.class, getBoundingBox().inflate(32.0),
                tribesman -> tribesman.isAlive() && tribesman.getTarget() == null
                        && TribeMember.kin(this, tribesman));
        for (TribesmanEntity tribesman : kin) {
            tribesman.setTarget(attacker);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose source entity is kin is refused outright, returning false before the
        // superclass handles it.
        if (TribeMember.kin(this, source.getEntity())) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return tribe().ambient();
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return tribe().hurt();
    }

    @Override
    protected SoundEvent getDeathSound() {
        return tribe().death();
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saving the string id rather than the ordinal keeps the save independent of the order of
        // Tribe's constants.
        tag.putString("Tribe", tribe().id);
        tag.putInt("Skin", skinIndex());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        // An unknown or missing id leaves the synced tribe unchanged. The tribe and skin are
        // written before the superclass loads, so anything it reads during loading already sees
        // them.
        Tribe saved = Tribe.byId(tag.getString("Tribe"));
        if (saved != null) {
            entityData.set(DATA_TRIBE, saved.ordinal());
        }
        entityData.set(DATA_SKIN, tag.getInt("Skin"));
        super.readAdditionalSaveData(tag);

        // A missing Home tag yields an empty array and is skipped; a three-element array restores
        // the 8-block restriction around that position.
        int[] home = tag.getIntArray("Home");
        if (home.length == 3) {
            restrictTo(new BlockPos(home[0], home[1], home[2]), 8);
        }
    }
}
