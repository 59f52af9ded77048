/*
 * A player-tamed wolf that a TroopGoblinEntity rides, given a fixed level, and whose movement
 * follows its rider's state. The rider decides behaviour: unmounted or with a following rider, the
 * wolf follows its owner, while a guarding rider makes it stroll and hold the rider's restriction
 * centre. aiStep copies that restriction every 40 ticks. Right-clicks go to the rider, and
 * AllyUtil checks stop it from damaging, targeting or being hurt by allies.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.MobRarity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.MoveTowardsRestrictionGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * A wolf mount for a {@link TroopGoblinEntity}: follows its owner while unmounted or while the rider is following, otherwise keeps to
 * the rider's restriction. Never despawns and never fights its own side.
 */
public class TroopWolfEntity extends Wolf implements IOwnedMinion {

    /**
     * Base level; setupMount adds its bonus, so a bonus of 3 gives level 17.
     */
    public static final int LEVEL = 14;

    public TroopWolfEntity(EntityType<? extends Wolf> type, Level level) {
        super(type, level);
        // Killing the wolf yields no experience.
        this.xpReward = 0;
    }

    public TroopGoblinEntity rider() {
        // Null when nothing rides it or the first passenger is another type; callers treat null as
        // unmounted.
        return getFirstPassenger() instanceof TroopGoblinEntity g ? g : null;
    }

    /** Tames this wolf to {@code owner}, fixes its level and heals it to full. */
    public void setupMount(Player owner, int levelBonus) {
        tame(owner);
        setOrderedToSit(false);
        setPersistenceRequired();
        MobLevelEvents.assignUnbounded(this, LEVEL + levelBonus, MobRarity.COMMON);
        // Healing runs after the level is assigned, so it fills whatever max health that
        // assignment leaves.
        setHealth(getMaxHealth());
    }

    /** True while unmounted or while the rider is following. */
    private boolean following() {
        TroopGoblinEntity rider = rider();
        return rider == null || rider.isFollowing();
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(3, new LeapAtTargetGoal(this, 0.4f));
        goalSelector.addGoal(4, new MeleeAttackGoal(this, 1.0, true));
        // The predicate switches owner-following off while a mounted rider is guarding.
        goalSelector.addGoal(5, new FollowOwnerGoal(this, this, 1.2, 8.0f, 3.0f, 32.0f, this::following));
        goalSelector.addGoal(6, new MoveTowardsRestrictionGoal(this, 1.0));
        // Strolling is the reverse of following, so a guarding wolf wanders inside its restriction
        // instead of idling by the owner.
        goalSelector.addGoal(7, new RandomStrollGoal(this, 0.8, 60) {
            @Override
            public boolean canUse() {
                return !TroopWolfEntity.this.following() && super.canUse();
            }
        });
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Auto-targets mobs that AllyUtil.autoTarget accepts, but never creepers, and minions only
        // when they have no owner UUID.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<Mob>(this, Mob.class, 10, true, false, e -> AllyUtil.autoTarget(this, e)
                && !(e instanceof Creeper)
                && (!(e instanceof IOwnedMinion m) || m.getOwnerUUID() == null)));
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Runs only on the server, once per 40 ticks: tick 80 runs, 81 to 119 skip.
        if (level().isClientSide || tickCount % 40 != 0) return;
        // Follow the mounted rider's restriction while guarding; drop it once called off, so it trails where they stand
        TroopGoblinEntity rider = rider();
        if (rider != null && !rider.isFollowing() && rider.hasRestriction()) {
            BlockPos center = rider.getRestrictCenter();
            // Re-restricts only when the centre moved, with radius 20.
            if (!hasRestriction() || !getRestrictCenter().equals(center)) restrictTo(center, 20);
        } else if (hasRestriction() && following()) {
            clearRestriction();
        }
    }

    /** Right-clicking a mounted wolf is handed to its rider. */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        TroopGoblinEntity rider = rider();
        if (rider != null) return rider.mobInteract(player, hand);
        return super.mobInteract(player, hand);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from an ally is refused before vanilla handling. Sources without an entity, such
        // as falls, still go through.
        if (source.getEntity() != null && AllyUtil.isAlly(this, source.getEntity())) return false;
        return super.hurt(source, amount);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return false;
    }
}
