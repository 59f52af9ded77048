/*
 * Defines a ranged boss mob that stands guard at a post, shoots bolts at its target and rallies
 * nearby elves against whoever attacks it. Both the static spawn path and finalizeSpawn go through
 * holdBow, so the chief always starts with the bow in its main hand and a zero equipment drop
 * chance. HurtByTargetGoal picks the target, aiStep copies "has a target" into the aggressive flag
 * on the server, and RangedAttackGoal fires performRangedAttack. Instead of the normal equipment
 * drop, die makes its own rare roll for the bow.
 */
package com.zalvoro.elf;

import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.SkyBoltEntity;
import com.zalvoro.human.HumanLordEntity;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;

/**
 * The Elf Chief — a ranger lord that fights with the bow Sky Splitter.
 * Counts elf-folk as allies and calls nearby elves to its defence;
 * the bow drops at a rare rate.
 */
public class ElfChiefEntity extends HumanLordEntity implements RangedAttackMob {

    public static final int LEVEL = 20;
    /**
     * A 0.05 chance means roughly one bow per twenty qualifying kills, and it applies only to the
     * roll in die.
     */
    public static final float BOW_DROP_CHANCE = 0.05f;
    /**
     * Every bolt deals this fixed damage, whatever power value the ranged goal passes in.
     */
    public static final float BOLT_DAMAGE = 12.0f;

    public ElfChiefEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 120.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.MOVEMENT_SPEED, 0.35)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(ModAttributes.SPELL_POWER);
    }

    /* ---------------------------------------------------------------- spawn */

    public static ElfChiefEntity spawn(ServerLevelAccessor level, BlockPos pos, float yaw,
                                       @Nullable SubRace lineage) {
        ElfChiefEntity chief = new ElfChiefEntity(ModEntities.ELF_CHIEF.get(), level.getLevel());
        // Adding 0.5 to X and Z centres the chief on the block instead of its corner.
        chief.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0f);
        chief.setYHeadRot(yaw);
        // nextInt(10) yields an index from 0 to 9 inclusive.
        chief.setNameIndex(level.getRandom().nextInt(10));
        // A Lord, restricted to a small radius around its post.
        chief.setMerchantType(MerchantType.LORD);
        chief.restrictTo(pos, 6);
        // spawn never calls finalizeSpawn, so a null lineage passed here is not replaced by the
        // random elf choice.
        chief.setLineage(lineage);
        // The chief is armed before it is added to the level, so it never exists in the world
        // without the bow.
        chief.holdBow();
        level.addFreshEntityWithPassengers(chief);
        return chief;
    }

    /** Hand Sky Splitter, guaranteed no-drop. */
    private void holdBow() {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.SKY_SPLITTER.get()));
        // With a zero drop chance the ordinary death drop never yields the bow, which leaves the
        // 5% roll in die as the only source.
        setDropChance(EquipmentSlot.MAINHAND, 0f);
    }

    /* ------------------------------------------------------------- identity */

    @Override
    protected String nameKeyPrefix() {
        return "entity.zalvoro.elf_chief";
    }

    @Override
    public RpgClass rpgClass() {
        return RpgClass.RANGER;
    }

    @Override
    public float getVoicePitch() {
        // Raises the inherited pitch by 10%, so a base of 1.0 becomes 1.1.
        return super.getVoicePitch() * 1.1f;
    }

    /* --------------------------------------------------------------- combat */

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, spawnData);
        // A lineage that was already set is kept; otherwise the chief becomes wood or dark elf
        // with even odds.
        if (getLineage() == null) {
            setLineage(random.nextBoolean() ? SubRace.WOOD_ELF : SubRace.DARK_ELF);
        }
        // The bow is equipped after the superclass call, so it is the final main-hand item
        // whatever that call set.
        holdBow();
        return result;
    }

    /** The Chief fights with the bow, not melee. */
    @Override
    protected boolean fightsInMelee() {
        return false;
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // The arguments are move speed 1.0, one shot every 30 ticks (1.5 seconds) and an attack
        // range of 24 blocks.
        goalSelector.addGoal(1,
                new RangedAttackGoal(this, 1.0, 30, 24.0f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // This runs only on the server, and the aggressive flag is cleared again as soon as the
        // target is lost.
        if (!level().isClientSide) setAggressive(getTarget() != null);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        // The vector runs from the chief's eyes to the centre of the target's hitbox; it is not
        // normalised, so its length equals the distance.
        Vec3 dir = target.getBoundingBox().getCenter().subtract(getEyePosition());
        SkyBoltEntity.shoot(this, dir, BOLT_DAMAGE, target);
        swing(InteractionHand.MAIN_HAND);
    }

    @Override
    protected void callGuards(LivingEntity attacker) {
        // The search box reaches 48 blocks in each direction, and only living, idle combat elves
        // are redirected, so elves already fighting keep their own targets.
        for (ElfEntity elf : level().getEntitiesOfClass(ElfEntity.class,
                getBoundingBox().inflate(48.0),
                e -> e.isAlive() && e.getTarget() == null && !e.noncombatant())) {
            elf.setTarget(attacker);
        }
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return ElfEntity.isElfFolk(other) || super.isAlliedTo(other);
    }

    /* ----------------------------------------------------------- bow drop */

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    public void die(DamageSource source) {
        // dead is read before super.die, so a repeated die call returns early and never rolls for
        // the bow a second time.
        boolean firstDeath = !dead;
        super.die(source);
        if (!firstDeath || !(level() instanceof ServerLevel server)) return;
        if (!server.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) return;

        // Only drops for a living foe — not allies, and never for
        // fellow elf-folk.
        Entity killer = source.getEntity();
        // The bow can drop only for a living killer that is not the chief itself, not an ally and
        // not elf-folk; environmental deaths with no entity never drop it.
        if (!(killer instanceof LivingEntity attacker) || attacker == this
                || AllyUtil.isAlly(this, attacker) || ElfEntity.isElfFolk(attacker)) return;

        // nextFloat returns a value in [0, 1), so only rolls below 0.05, for example 0.03, spawn
        // the bow.
        if (random.nextFloat() < BOW_DROP_CHANCE) {
            spawnAtLocation(new ItemStack(ModItems.SKY_SPLITTER.get()));
        }
    }
}
