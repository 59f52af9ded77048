/*
 * Defines a summoned scythe-wielding melee mob that is tied to a player through a stored owner
 * UUID. summon places it beside the player, sets its owner, timer and level, then adds it to the
 * world. Each server tick it drains health once a second while it has an owner or is fighting, and
 * counts lifeTicks down until it is discarded. The AllyUtil checks decide what it may hurt, what
 * may hurt it and which killers earn drops. The owner and the remaining ticks survive saving and
 * loading through the tag keys "Owner" and "LifeTicks".
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.NecroGear;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * The Doom Lord — a summoned undead commander wielding a war scythe. It follows its owner, fights
 * the owner's enemies but never its allies, loses health over time while owned or fighting, and
 * vanishes once its duration runs out.
 */
public class DoomLordEntity extends Monster implements IOwnedMinion, MeleeHits.Striker {
    /**
     * Combat level given to this mob type.
     */
    public static final int LEVEL = 70;
    public static final int LEVEL_PIERCE = 15;
    /** Melee damage multiplier against living (non-undead, not holy-weak) targets. */
    public static final float KARMA_LIVING = 1.5F;
    /** Melee damage multiplier against targets immune to holy damage. */
    public static final float KARMA_HOLY = 2.0F;
    public static final float HOLY_TAKEN = 0.25F;
    /** Fraction of max health lost each second while decaying. */
    public static final float DECAY_PER_SECOND = 0.01F;
    /** Health fraction restored by {@link #nourish()}. */
    public static final float NOURISH = 0.2F;

    /** Ticks it stays before vanishing — five minutes. */
    public static final int DURATION = 6000;
    /**
     * Chance per qualifying death to drop the scythe. It is rolled apart from the armour chance,
     * so at 0.05 each, both drop together about 0.25% of the time.
     */
    public static final float SCYTHE_DROP_CHANCE = 0.05F;
    /** Chance to drop one random piece of the Doom Lord armour set. */
    public static final float ARMOR_DROP_CHANCE = 0.05F;
    /** Ticks after being hurt that it still counts as in combat. */
    private static final int COMBAT_MEMORY = 200;

    /**
     * Null marks an ownerless Doom Lord. Such a Doom Lord hunts players through target goal 5,
     * decays only while in combat, and saves no Owner tag.
     */
    @Nullable
    private UUID ownerId;
    // 0 means it never times out
    private int lifeTicks = DURATION;
    /**
     * Set once per dip below 30% health so the owner is told only once. nourish clears it so a
     * later dip warns again. It is not saved, so after a reload it starts false.
     */
    private boolean warned;

    /**
     * xpReward 0 means killing it gives no experience. The scythe is put in the main hand from
     * construction onward, and tick keeps re-equipping it.
     */
    public DoomLordEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.DOOM_WAR_SCYTHE.get());
        HeldWeapons.neutralize(this, WeaponDef.DOOM_WAR_SCYTHE, false);
    }

    /**
     * With base max health 140 and DECAY_PER_SECOND 0.01, decay removes 1.4 health per second,
     * unless later calls change max health.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 140.0D)
                .add(Attributes.ATTACK_DAMAGE, 15.0D)
                .add(Attributes.ARMOR, 14.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 8.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.9D)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.3D)
                .add(Attributes.FOLLOW_RANGE, 32.0D)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    /** The player's live Doom Lord within 96 blocks, or null. */
    @Nullable
    public static DoomLordEntity of(ServerPlayer p) {
        // The search area is the player's bounding box grown by 96 blocks on each axis, so it is a
        // box, not a sphere. The first live match owned by this player is returned.
        for (DoomLordEntity d : p.serverLevel().getEntitiesOfClass(DoomLordEntity.class,
                p.getBoundingBox().inflate(96), e -> e.isAlive() && p.getUUID().equals(e.getOwnerUUID()))) {
            return d;
        }
        return null;
    }

    /** Summons a Doom Lord beside the player. Returns false if the player already has one nearby
     *  or it could not be created. */
    public static boolean summon(ServerPlayer p) {
        // Only one Doom Lord inside that box blocks a new summon. One farther away does not count.
        if (of(p) != null) {
            p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        ServerLevel level = p.serverLevel();
        DoomLordEntity d = ModEntities.DOOM_LORD.get().create(level);
        if (d == null) {
            return false;
        }
        // Yaw becomes an offset 2.5 blocks ahead of the player. At yaw 0, sin is 0 and cos is 1,
        // so the spot is (x, z + 2.5). At yaw 90 it is (x - 2.5, z).
        double yaw = Math.toRadians(p.getYRot());
        // Prefer a spot in front of the player; fall back to the player's own position.
        Vec3[] spots = { new Vec3(p.getX() - Math.sin(yaw) * 2.5, p.getY(), p.getZ() + Math.cos(yaw) * 2.5), p.position() };
        // If no spot is free of collisions, it falls back to the last entry, which is the player's
        // own position.
        Vec3 at = spots[spots.length - 1];
        for (Vec3 s : spots) {
            d.moveTo(s.x, s.y, s.z, p.getYRot(), 0);
            if (level.noCollision(d, d.getBoundingBox())) {
                at = s;
                break;
            }
        }
        // Moves again to the chosen spot, because the loop leaves the entity wherever it last
        // tested.
        d.moveTo(at.x, at.y, at.z, p.getYRot(), 0);
        d.setYHeadRot(p.getYRot());
        d.setOwnerUUID(p.getUUID());
        // Replaces the DURATION default set at field initialisation, using DURATION as the base
        // passed in.
        d.lifeTicks = NecroGear.summonDuration(p, DURATION);
        MobLevelEvents.assignSummon(d, p.getData(ModAttachments.PLAYER_DATA).getLevel());
        NecroGear.empowerSummon(p, d);
        ClassSummons.empower(p, d, true, false);
        // Set after the level and empower calls so the Doom Lord starts at full health even if
        // those calls changed max health.
        d.setHealth(d.getMaxHealth());
        // Together with removeWhenFarAway returning false, this keeps it from despawning while the
        // owner is away.
        d.setPersistenceRequired();
        level.addFreshEntity(d);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL, at.x, at.y + 0.5, at.z, 50, 0.8, 1.2, 0.8, 0.05);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE, at.x, at.y + 0.3, at.z, 40, 1.0, 0.4, 1.0, 0.03);
        level.sendParticles(com.zalvoro.registry.ModParticles.NECROTIC_WISP.get(), at.x, at.y + 1.5, at.z, 30, 0.8, 1.4, 0.8, 0.04);
        com.zalvoro.magic.SpellFx.circle(level, at, com.zalvoro.magic.Spell.School.DEATH, 3.0F, 50);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.HOSTILE, 1.6F, 0.4F);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.2F, 0.45F);
        return true;
    }

    /** Heals a share of max health and re-arms the fading warning. */
    public void nourish() {
        // At base stats this restores 140 × 0.2 = 28 health. Clearing warned lets the fading
        // message fire again on the next dip.
        heal(getMaxHealth() * NOURISH);
        warned = false;
        if (level() instanceof ServerLevel server) {
            server.sendParticles(com.zalvoro.registry.ModParticles.NECROTIC_WISP.get(), getX(), getY() + getBbHeight() * 0.6, getZ(),
                    25, 0.6, 1.0, 0.6, 0.03);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.SOUL, getX(), getY() + getBbHeight() * 0.6, getZ(),
                    12, 0.5, 0.8, 0.5, 0.02);
        }
    }

    @Override
    protected void registerGoals() {
        // Lower priority numbers win. Swimming comes first, melee next, then following the owner,
        // with wandering and looking around last.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15D, true));
        // Following runs only while an owner is set, so an ownerless Doom Lord just strolls.
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.1D, 10f, 3f, 24f, () -> getOwnerUUID() != null));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10f));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Defending the owner outranks assisting the owner's attacks, which outranks retaliation.
        // Mobs come next, filtered through AllyUtil.autoTarget.
        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(4, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
        // Only an ownerless Doom Lord hunts players on its own.
        this.targetSelector.addGoal(5, new net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> getOwnerUUID() == null && p instanceof Player pl && !pl.isCreative() && !pl.isSpectator()));
    }

    @Override
    public float meleeDamageMultiplier(LivingEntity target) {
        if (SpellHelper.immuneToHoly(target)) {
            return KARMA_HOLY;
        }
        if (!SpellHelper.isUndead(target) && !SpellHelper.weakToHoly(target)) {
            return KARMA_LIVING;
        }
        return 1.0F;
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.SOUL, target.getX(), target.getY() + target.getBbHeight() * 0.6,
                    target.getZ(), 6, 0.4, 0.4, 0.4, 0.03);
            server.sendParticles(ParticleTypes.SWEEP_ATTACK, target.getX(), target.getY() + target.getBbHeight() * 0.5,
                    target.getZ(), 1, 0.0, 0.0, 0.0, 0.0);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Re-equipped every tick on both sides, before the client branch returns, so the scythe
        // cannot stay unequipped.
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.DOOM_WAR_SCYTHE.get());
        // On the client, roughly one tick in three adds an ambient soul or smoke particle. The
        // early return keeps decay and the timer on the server only.
        if (level().isClientSide) {
            if (random.nextInt(3) == 0) {
                level().addParticle(random.nextBoolean() ? ParticleTypes.SOUL : ParticleTypes.SMOKE, getRandomX(0.6),
                        getY() + 0.6 + random.nextDouble() * getBbHeight() * 0.8, getRandomZ(0.6), 0.0, 0.03, 0.0);
            }
            return;
        }
        // tickCount % 20 makes this run once per second at 20 ticks a second. An idle ownerless
        // Doom Lord skips decay entirely.
        if (tickCount % 20 == 0 && isAlive() && (getOwnerUUID() != null || inCombat())) {
            decay();
        }
        // Zero means no timeout, because the > 0 test skips it. Decrementing before comparing
        // means 6000 ticks end on the 6000th server tick. discard removes the entity without die,
        // so timing out never drops items.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.5, getZ(), 40, 0.6, 1.2, 0.6, 0.05);
                server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 30, 0.6, 1.0, 0.6, 0.03);
            }
            playSound(SoundEvents.WITHER_SKELETON_DEATH, 1.2F, 0.5F);
            discard();
        }
    }

    /**
     * In combat means it has a living target, or a mob hurt it within the last 200 ticks (10
     * seconds).
     */
    private boolean inCombat() {
        LivingEntity target = getTarget();
        return target != null && target.isAlive()
                || getLastHurtByMob() != null && tickCount - getLastHurtByMobTimestamp() < COMBAT_MEMORY;
    }

    /** Drains health once per second; warns the owner once it drops below 30%. */
    private void decay() {
        float loss = getMaxHealth() * DECAY_PER_SECOND;
        // When the loss would reach zero, it dies through hurt with a generic kill instead of
        // setHealth(0), so normal death handling runs. That source has no entity, so die grants no
        // drops. From full health, decay alone crosses the 30% warning line after about 71 seconds
        // and kills it after about 100.
        if (getHealth() - loss <= 0.0F) {
            hurt(damageSources().genericKill(), Float.MAX_VALUE);
            return;
        }
        setHealth(getHealth() - loss);
        // warned is set only when the owner resolves to a ServerPlayer. While the owner cannot be
        // found, the check repeats each second.
        if (!warned && getHealth() < getMaxHealth() * 0.3F && getOwnerPlayer() instanceof ServerPlayer owner) {
            warned = true;
            owner.displayClientMessage(Component.translatable("message.zalvoro.doom_lord_fading")
                    .withStyle(ChatFormatting.DARK_RED), true);
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from a shielded entity is refused unless its type bypasses invulnerability.
        // Damage with no source entity always goes through.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Either the vanilla team check or AllyUtil is enough to count as allied.
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Ally status is checked before the vanilla rules, so allies are never valid targets.
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // Spawned without an owner: it never times out.
        if (ownerId == null) {
            // Zero is the no-timeout sentinel that tick checks for. Persistence keeps the
            // ownerless Doom Lord from despawning.
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns because of distance from players.
        return false;
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        // Stays in the world even on peaceful difficulty.
        return false;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // Falls never hurt it. checkFallDamage below is empty, so fall distance is not handled
        // there either.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    @Override
    public void die(DamageSource source) {
        // Remembers whether it was already dead so the drop rolls below run only on the first
        // death call.
        boolean wasDead = dead;
        super.die(source);
        // Drops need the mob-loot game rule and a living killer that is neither this entity nor an
        // ally.
        if (!wasDead && level() instanceof ServerLevel server
                && server.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)
                && source.getEntity() instanceof LivingEntity killer && killer != this && !AllyUtil.isAlly(this, killer)) {
            if (random.nextFloat() < SCYTHE_DROP_CHANCE) {
                spawnAtLocation(new ItemStack(ModItems.DOOM_WAR_SCYTHE.get()));
            }
            if (random.nextFloat() < ARMOR_DROP_CHANCE) {
                // Each of the four armour pieces has an equal 1-in-4 chance of being picked.
                ArmorItem.Type[] pieces = { ArmorItem.Type.HELMET, ArmorItem.Type.CHESTPLATE,
                        ArmorItem.Type.LEGGINGS, ArmorItem.Type.BOOTS };
                spawnAtLocation(new ItemStack(ModItems.armor(ArmorSet.DOOM_LORD,
                        pieces[random.nextInt(pieces.length)])));
            }
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        // Turns off the normal loot table, so the rolls in die are the only drops.
        return false;
    }

    @Nullable
    @Override
    protected SoundEvent getAmbientSound() {
        return SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.WITHER_SKELETON_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.IRON_GOLEM_STEP, 0.8F, 0.7F);
    }

    @Override
    public float getVoicePitch() {
        return 0.5F;
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        ownerId = uuid;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The Owner tag is written only when an owner exists. On load, a missing tag restores
        // null.
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // An entity saved without LifeTicks gets a full DURATION timer, even if it has no owner.
        lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : DURATION;
    }
}
