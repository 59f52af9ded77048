package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.rpg.ClassedMob;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

/**
 * Shared base for Katze's summoned undead.
 *
 * This class adds the summoning ergonomics (owner tracking, despawn timer),
 * the commander AI (follow the owner, defend and assist the owner, hunt the
 * owner's enemies), mutual shielding between allies, no loot and no XP while
 * owned, and wither immunity.
 *
 * A subclass differs through its overridable hooks: which goals fight and
 * whether it hunts wild living things.
 */
public abstract class KatzeUndeadEntity extends Monster implements IOwnedMinion, MeleeHits.Striker, ClassedMob {

    @Nullable private UUID ownerId;
    private int lifeTicks = -1;
    private final int wildXp;

    protected KatzeUndeadEntity(EntityType<? extends Monster> type, Level level, int wildXp) {
        super(type, level);
        this.wildXp = wildXp;
        this.xpReward = wildXp;
    }

    // -- summoning --------------------------------------------------------

    /** Bind this minion to its {@code owner}, scale it to {@code casterLevel} and give it a lease. */
    public void setupSummon(LivingEntity owner, int casterLevel, int durationTicks) {
        setOwnerUUID(owner.getUUID());
        // A positive value counts down to despawn. The default -1, and 0, mean no time limit.
        lifeTicks = durationTicks;
        // Runs before setHealth so the health refill uses the max health after level scaling.
        MobLevelEvents.assignSummon(this, casterLevel);
        setHealth(getMaxHealth());
        // Despawn is governed by lifeTicks instead of the vanilla distance rules.
        setPersistenceRequired(); // no natural despawn
    }

    // -- AI shape (overridable hooks) -------------------------------------

    /** The combat goals that fit this creature. */
    protected abstract void addAttackGoals();

    /** Whether this minion, when wild, hunts living things. */
    protected boolean huntsLiving() {
        return true;
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        addAttackGoals();
        goalSelector.addGoal(6, new FollowOwnerGoal(
                this, this, 1.2D, 10.0F, 4.0F, 24.0F, () -> getOwnerUUID() != null));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Owned: hunt whatever the ally rules auto-target; wild: players, golems and prey.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> getOwnerUUID() != null && AllyUtil.autoTarget(this, e)));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal(this, Player.class, 10, true, false,
                e -> getOwnerUUID() == null));
        targetSelector.addGoal(6, new NearestAttackableTargetGoal(this, IronGolem.class, 10, true, false,
                e -> getOwnerUUID() == null && huntsLiving()));
        targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> getOwnerUUID() == null && huntsLiving() && UndeadHostility.isPrey(this, e)));
    }

    /** Is {@code e} an enemy: for a wild minion its target or prey, for an owned one enemies and whoever attacks its allies. */
    protected boolean foe(LivingEntity e) {
        // Allies, itself and dead entities are never foes, whatever the owner state.
        if (e == this || !e.isAlive() || AllyUtil.isAlly(this, e)) {
            return false;
        }
        if (getOwnerUUID() == null) {
            return e == getTarget() || UndeadHostility.isPrey(this, e);
        }
        // When owned, any Enemy counts, as does any mob currently targeting one of this minion's
        // allies.
        return e instanceof Enemy
                || e == getTarget()
                || (e instanceof Mob m && m.getTarget() != null
                    && AllyUtil.isAlly(this, m.getTarget()));
    }

    // -- lifetime ----------------------------------------------------------

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) {
            return;
        }
        // The pre-decrement runs only while lifeTicks is positive, so -1 never reaches zero and
        // the minion then lives indefinitely.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SOUL,
                        getX(), getY() + 1.0, getZ(), 20, 0.4, 0.8, 0.4, 0.02);
            }
            discard();
        }
    }

    // -- friendly fire -----------------------------------------------------

    /** Shielded allies cannot hurt this minion unless the damage bypasses invulnerability. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage that bypasses invulnerability, such as /kill or the void, still goes through from
        // shielded allies.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // Undead are immune to wither
        if (effect.is(MobEffects.WITHER)) {
            return false;
        }
        return super.canBeAffected(effect);
    }

    // -- loyalties ---------------------------------------------------------

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    // Owned minions drop no loot.
    @Override
    protected boolean shouldDropLoot() {
        return getOwnerUUID() == null && super.shouldDropLoot();
    }

    /** Only strays (no owner) despawn in peaceful. */
    @Override
    protected boolean shouldDespawnInPeaceful() {
        return getOwnerUUID() == null;
    }

    /** Only strays (no owner) despawn when far away. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return getOwnerUUID() == null && super.removeWhenFarAway(distance);
    }

    // -- owner + serialization ---------------------------------------------

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerId = uuid;
        // XP follows ownership: owned minions give 0, and becoming wild again restores the wildXp
        // given at construction.
        this.xpReward = uuid == null ? wildXp : 0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Routed through setOwnerUUID so xpReward is recomputed on load. A missing tag makes the
        // minion wild.
        setOwnerUUID(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
        // Older saves without the tag load with no time limit.
        lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : -1;
    }

    /** Spawns are allowed anywhere. */
    public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
        return true;
    }
}
