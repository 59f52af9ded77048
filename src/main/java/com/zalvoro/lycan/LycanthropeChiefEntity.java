/*
 * A lord-type mob that fights as a warrior and hands its wolf-form logic to LycanForm. Every 20
 * server ticks it passes its formUntil deadline to LycanForm.tick and stores the result, with a
 * callback that writes the synced DATA_WOLF flag. isWolf, the voice pitch and the hurt and death
 * sounds all read that flag, and LycanForm.onHit uses it after a landed hit. Lycan folk count as
 * allies and cannot hurt it, and being attacked recruits idle lycans nearby. spawn, finalizeSpawn
 * and loading each pin it to a 6-block home radius.
 */
package com.zalvoro.lycan;

import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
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
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * The lycanthrope chief: a HumanLordEntity that fights as a warrior, shifts to wolf form
 * at full moon and during fights, and calls nearby lycans against whoever attacks him.
 */
public class LycanthropeChiefEntity extends HumanLordEntity implements WolfShifter {
    public static final int LEVEL = 25;

    /**
     * Kept in synced entity data so the form set by the server is also visible to clients; it
     * starts as false, the human form.
     */
    private static final EntityDataAccessor<Boolean> DATA_WOLF =
            SynchedEntityData.defineId(LycanthropeChiefEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Game tick until which the fight-driven wolf form lasts. It starts at 0, so only the full
     * moon can shift the chief before its first fight.
     */
    private long formUntil;

    public LycanthropeChiefEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /**
     * The ATTACK_DAMAGE base of 7 must be present for the claw bonus, because LycanForm skips the
     * claws when the attribute is missing.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 130.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.ARMOR_TOUGHNESS, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    /** Spawns a chief at pos, restricted to a small radius around it. */
    public static LycanthropeChiefEntity spawn(ServerLevelAccessor level, BlockPos pos, float yaw, @Nullable SubRace lineage) {
        LycanthropeChiefEntity chief = new LycanthropeChiefEntity(ModEntities.LYCAN_CHIEF.get(), level.getLevel());
        // Adding 0.5 to X and Z places the chief at the centre of the block rather than at its
        // corner.
        chief.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
        chief.setYHeadRot(yaw);
        // Picks one of ten name indices, 0 to 9.
        chief.setNameIndex(level.getRandom().nextInt(10));
        chief.setMerchantType(MerchantType.LORD);
        chief.restrictTo(pos, 6);
        chief.setLineage(lineage);
        level.addFreshEntityWithPassengers(chief);
        return chief;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WOLF, false);
    }

    @Override public boolean isWolf() { return entityData.get(DATA_WOLF); }

    @Override protected String nameKeyPrefix() { return "entity.zalvoro.lycan_chief"; }

    @Override public RpgClass rpgClass() { return RpgClass.WARRIOR; }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // Lineage may already have been set by spawn; a random one is drawn only when none is set.
        if (getLineage() == null) setLineage(LycanthropeEntity.randomLineage(random));
        // Re-centres the home radius on the block where the chief actually stands after spawning.
        restrictTo(blockPosition(), 6);
        return result;
    }

    @Override protected boolean fightsInMelee() { return false; }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // Priority-1 melee attack at 1.25 times speed that keeps chasing the target even when it
        // is out of sight.
        goalSelector.addGoal(1, new MeleeAttackGoal(this, 1.25, true));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Runs the form logic once per second, so the 200-tick linger lasts ten calls and the
        // 1-point heal lands on every other call.
        if (tickCount % 20 == 0) {
            formUntil = LycanForm.tick(this, this, true, formUntil, wolf -> entityData.set(DATA_WOLF, wolf));
        }
    }

    @Override
    public boolean doHurtTarget(Entity target) {
        // Bleeding is tried only when the hit actually landed.
        boolean hit = super.doHurtTarget(target);
        if (hit) LycanForm.onHit(this, this, target);
        return hit;
    }

    /** Any nearby combat-capable lycan without a target turns on the attacker. */
    @Override
    protected void callGuards(LivingEntity attacker) {
        // Searches a box reaching 48 blocks out in each direction. Lycans that already have a
        // target, or are noncombatants, keep what they are doing.
        for (LycanthropeEntity e : level().getEntitiesOfClass(LycanthropeEntity.class, getBoundingBox().inflate(48.0),
                en -> en.isAlive() && en.getTarget() == null && !en.noncombatant())) {
            e.setTarget(attacker);
        }
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return LycanthropeEntity.isLycanFolk(other) || super.isAlliedTo(other);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage whose source entity is lycan folk is refused and returns false; all other damage
        // goes through the lord's normal handling.
        if (LycanthropeEntity.isLycanFolk(source.getEntity())) return false;
        return super.hurt(source, amount);
    }

    /**
     * Wolf form uses a fixed low pitch, while human form lowers the inherited pitch by 15 percent.
     */
    @Override public float getVoicePitch() { return isWolf() ? 0.7F : super.getVoicePitch() * 0.85F; }
    @Override protected SoundEvent getHurtSound(DamageSource source) { return isWolf() ? SoundEvents.WOLF_HURT : SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return isWolf() ? SoundEvents.WOLF_DEATH : SoundEvents.PLAYER_DEATH; }

    /** Re-applies the restriction radius around the saved center after loading. */
    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A chief loaded without a restriction stays unrestricted.
        if (hasRestriction()) restrictTo(getRestrictCenter(), 6);
    }
}
