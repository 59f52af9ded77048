/*
 * A Death Warrior is an undead melee mob that holds one saber in each hand and can be wild or
 * summoned. The server AI step counts down two cooldowns. When a target is close it starts a short
 * windup and then a whirl that hits every nearby foe. When a target is mid-range it leaps at it.
 * The whirl and lunge send entity events to clients, which run the animation counters that the
 * progress getters read. The nullable owner UUID decides which targeting goals apply, what the
 * whirl may hit, and the loot, despawn and experience rules. setupSummon gives a summon a lifetime
 * that tick counts down, and save/load keeps the owner and that lifetime.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.ClassedMob;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.RpgClass;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Death Warrior — a dual-saber undead melee fighter. It whirls when foes are
 * close and lunges at a target further away.
 */
public class DeathWarriorEntity extends Monster implements IOwnedMinion, MeleeHits.Striker, ClassedMob {

    /** Death Warriors fight as the Warrior class. */
    @Override
    public RpgClass rpgClass() {
        return RpgClass.WARRIOR;
    }

    /**
     * Entity event ids sent by customServerAiStep and matched in handleEntityEvent. Any id the
     * parent class also uses would lose its vanilla handling, since only unmatched ids reach
     * super.
     */
    public static final byte WHIRL_EVENT = 4;
    public static final byte LUNGE_EVENT = 5;
    /**
     * Tick counts: the whirl lands WHIRL_WINDUP ticks after it starts. The cooldowns of 180 and
     * 120 ticks are 9 and 6 seconds at 20 ticks per second.
     */
    public static final int WHIRL_WINDUP = 6;
    public static final int WHIRL_ANIM = 14;
    public static final int WHIRL_COOLDOWN = 180;
    public static final int LUNGE_COOLDOWN = 120;
    public static final int LUNGE_ANIM = 12;

    /** Experience reward of a wild (unowned) Death Warrior. */
    public static final int WILD_XP = 55;


    /**
     * Null means wild. Goal predicates, whirl filtering, loot, despawn and experience all read
     * this on each use.
     */
    @Nullable
    private UUID ownerId;
    /**
     * Remaining summon lifetime. Only a positive value counts down, so -1 (wild or unset) or 0
     * never expires.
     */
    private int lifeTicks = -1;
    /**
     * Starting values make the first whirl possible after 80 AI steps and the first lunge after
     * 60.
     */
    private int whirlCooldown = 80;
    /**
     * Windup countdown. While positive, the AI step returns before choosing a new ability.
     */
    private int whirlTimer;
    private int lungeCooldown = 60;
    /**
     * Window in which coming into contact with the target lands a lunge hit.
     */
    private int lungeTicks;
    /**
     * Flips after each plain swing so the hands alternate, starting with the main hand.
     */
    private boolean offHandNext;

   

    /**
     * Client-only animation counters, set by entity events and decremented in the client branch of
     * tick.
     */
    private int whirlAnim;
    private int lungeAnim;

    /**
     * Starts with the wild experience reward; setOwnerUUID later zeroes it for summons.
     */
    public DeathWarriorEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = WILD_XP;
        holdSabers();
        HeldWeapons.neutralize(this, com.zalvoro.item.gear.WeaponDef.DEATH_WARRIOR_SABER, true);
    }

    /**
     * Used by the constructor, by the periodic refill in tick and after loading, so both hands
     * always end up with the same saber item.
     */
    private void holdSabers() {
        Item saber = ModItems.DEATH_WARRIOR_SABER.get();
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, saber);
        HeldWeapons.hold(this, EquipmentSlot.OFFHAND, saber);
    }

 

    @Override
    public boolean isLeftHanded() {
        return false;
    }

    /**
     * Step height 1 lets it walk up full blocks without jumping.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 90.0D)
                .add(Attributes.ATTACK_DAMAGE, 13.0D)
                .add(Attributes.ATTACK_KNOCKBACK, 0.4D)
                .add(Attributes.ARMOR, 8.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 2.0D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D)
                .add(Attributes.STEP_HEIGHT, 1.0D)
                .add(Attributes.FOLLOW_RANGE, 36.0D);
    }

    /**
     * Setting the owner also zeroes the experience reward. Health is filled after the level is
     * assigned, so the summon starts at whatever max health that leaves it with. Persistence stops
     * natural despawning.
     */
    public void setupSummon(LivingEntity owner, int casterLevel, int durationTicks) {
        setOwnerUUID(owner.getUUID());
        this.lifeTicks = durationTicks;
        MobLevelEvents.assignSummon(this, casterLevel);
        setHealth(getMaxHealth());
        setPersistenceRequired();
    }

    /**
     * Lower numbers have priority. The target predicates re-read the owner on every search, so
     * wild warriors hunt players, golems and prey, while owned ones defend, assist and
     * auto-target, all without re-registering goals.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new TwinBladesAttackGoal(this));
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.2D, 10.0F, 4.0F, 24.0F,
                () -> this.getOwnerUUID() != null));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.9D));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Owned: pick up mobs the ally rules mark for automatic targeting.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(
                this, Mob.class, 10, true, false,
                entity -> this.getOwnerUUID() != null && AllyUtil.autoTarget(this, entity)));
        this.targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this,
                Player.class,
                10,
                true,
                false,
                (entity) -> this.getOwnerUUID() == null));
        this.targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this,
                IronGolem.class,
                10,
                true,
                false,
                (entity) -> this.getOwnerUUID() == null));
        this.targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(
                this, LivingEntity.class, 10, true, false,
                entity -> this.getOwnerUUID() == null && UndeadHostility.isPrey(this, entity)));
    }

    /** Ticks between saber swings, from the saber's attack speed. */
    public static int attackInterval() {
        // Swings per second become ticks. For example, a speed of 1.6 gives 20 / 1.6 = 12.5,
        // rounded to 13 ticks.
        return Math.round(20.0F / (float) WeaponDef.DEATH_WARRIOR_SABER.speed);
    }

    /**
     * Rises from near 0 to near 1 over the 20-tick whirl animation. With whirlAnim 20 and
     * partialTick 0.5 it gives 1 - 19.5/20 = 0.025, and with whirlAnim 1 it gives 0.975.
     */
    public float getWhirlProgress(float partialTick) {
        if (whirlAnim <= 0) {
            return 0.0F;
        }
        return 1.0F - (whirlAnim - partialTick) / 20.0F;
    }

    /**
     * Same scheme over LUNGE_ANIM ticks: lungeAnim 6 at partialTick 0 gives 1 - 6/12 = 0.5.
     */
    public float getLungeProgress(float partialTick) {
        if (lungeAnim <= 0) {
            return 0.0F;
        }
        return 1.0F - (lungeAnim - partialTick) / LUNGE_ANIM;
    }

    public int getCurrentSwingDuration() {
        return 7;
    }

    /**
     * Vanilla melee chasing at 1.25 times speed, following the target even out of sight. Swing
     * timing and hand choice are replaced unless better mob combat is on.
     */
    static final class TwinBladesAttackGoal extends MeleeAttackGoal {
    	
        private final DeathWarriorEntity warrior;
        /**
         * Ticks until the next swing. It is only consulted when better mob combat is off.
         */
        private int cooldown;

        TwinBladesAttackGoal(DeathWarriorEntity warrior) {
            super(warrior, 1.25D, true);
            this.warrior = warrior;
        }

        @Override
        public void start() {
            super.start();
            // Clearing the cooldown lets the first swing land as soon as the target is in reach.
            cooldown = 0;
        }

        @Override
        public void tick() {
            // Decremented before super.tick, which calls checkAndPerformAttack, so the check sees
            // this tick's value.
            if (cooldown > 0) cooldown--;
            super.tick();
        }

        @Override
        protected void resetAttackCooldown() {
            super.resetAttackCooldown();
            // Reloads the saber-speed interval that isTimeToAttack reads.
            cooldown = DeathWarriorEntity.attackInterval();
        }

        @Override
        protected boolean isTimeToAttack() {
            // Better mob combat keeps the vanilla gate; otherwise the
            // saber-speed cooldown decides.
            return MeleeHits.betterMobCombat() ? super.isTimeToAttack() : cooldown <= 0;
        }

        @Override
        protected void checkAndPerformAttack(LivingEntity target) {
            // Better mob combat uses the vanilla attack; otherwise reach
            // check, then swing with alternating hands.
            if (MeleeHits.betterMobCombat()) {
                super.checkAndPerformAttack(target);
                return;
            }
            // A failed check leaves the cooldown untouched, so the goal retries on the next tick.
            if (!this.canPerformAttack(target)) return;
            this.resetAttackCooldown();
            // The hand is read and then flipped, so swings go main, off, main and so on.
            InteractionHand hand = warrior.offHandNext ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
            warrior.offHandNext = !warrior.offHandNext;
            this.mob.swing(hand);
            this.mob.doHurtTarget(target);
        }
    }

    @Override
    public boolean hurt(net.minecraft.world.damagesource.DamageSource source, float amount) {
        // Damage from an entity that AllyUtil shields is ignored, unless the damage type bypasses
        // invulnerability, as void damage does.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        return super.hurt(source, amount);
    }

    @Override
    public boolean canBeAffected(net.minecraft.world.effect.MobEffectInstance effect) {
        // Wither immunity fits its undead, wither-skeleton style.
        if (effect.is(net.minecraft.world.effect.MobEffects.WITHER)) return false;
        return super.canBeAffected(effect);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        if (AllyUtil.isAlly(this, target)) return false;
        return super.canAttack(target);
    }

    @Override
    protected boolean shouldDropLoot() {
        // Owned Death Warriors drop no loot.
        return this.getOwnerUUID() == null && super.shouldDropLoot();
    }

    @Override
    protected boolean shouldDespawnInPeaceful() {
        // Owned warriors survive a switch to peaceful and distance despawning.
        return this.getOwnerUUID() == null;
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        return this.getOwnerUUID() == null && super.removeWhenFarAway(distance);
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        return net.minecraft.sounds.SoundEvents.WITHER_SKELETON_AMBIENT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return net.minecraft.sounds.SoundEvents.WITHER_SKELETON_HURT;
    }

    @Override
    protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return net.minecraft.sounds.SoundEvents.WITHER_SKELETON_DEATH;
    }

    @Override
    public float getVoicePitch() {
        // Pitch is scaled by 0.8, so voices are deeper than the random base.
        return super.getVoicePitch() * 0.8F;
    }

    @Override
    protected void playStepSound(net.minecraft.core.BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        this.playSound(net.minecraft.sounds.SoundEvents.WITHER_SKELETON_STEP, 0.2F, 0.9F);
        // A quiet armour clink plays with pitch varying between 0.8 and 1.0.
        this.playSound(net.minecraft.sounds.SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 0.08F, 0.8F + this.getRandom().nextFloat() * 0.2F);
    }

    @Override
    protected void customServerAiStep() {
        // The cooldowns tick every AI step, even during a windup or lunge.
        super.customServerAiStep();
        if (whirlCooldown > 0) whirlCooldown--;
        if (lungeCooldown > 0) lungeCooldown--;

        LivingEntity target = this.getTarget();
        // lungeTicks is decremented first, so a 20-tick lunge checks contact 20 times. Within
        // about 2.24 blocks (squared distance 5) the lunge ends after a single hit attempt, and
        // knockback follows only a hit that took effect.
        if (lungeTicks > 0) {
            lungeTicks--;
            if (target != null && target.isAlive() && this.distanceToSqr(target) < 5.0D) {
                lungeTicks = 0; // crash into them — stop the lunge
                if (this.doHurtTarget(target)) {
                    target.knockback(0.5D, this.getX() - target.getX(), this.getZ() - target.getZ());
                }
            }
        }

        // The return blocks new abilities during the windup. The lunge contact check above still
        // runs.
        if (whirlTimer > 0) {
            if (--whirlTimer == 0) {
                performWhirlwind();
            }
            return;
        }

        if (target != null && target.isAlive()) {
            double d2 = this.distanceToSqr(target);
            // Squared distances: a whirl needs the target within 3.5 blocks. A lunge needs it
            // between 4 and 9 blocks, for example 6 blocks (36). Between 3.5 and 4 blocks neither
            // starts, and the whirl wins when both could.
            if (whirlCooldown <= 0 && d2 < 12.25D && lungeTicks == 0) {
                whirlTimer = WHIRL_WINDUP;
                whirlCooldown = WHIRL_COOLDOWN;
                // Clients start their animation counters from this event.
                this.level().broadcastEntityEvent(this, WHIRL_EVENT);
                this.playSound(net.minecraft.sounds.SoundEvents.WITHER_SKELETON_AMBIENT, 1.3F, 0.6F);
            } else if (lungeCooldown <= 0 && d2 > 16.0D && d2 < 81.0D
                    && this.onGround() && this.getSensing().hasLineOfSight(target)) {
                Vec3 to = target.position().subtract(this.position());
                // Flattened so height difference does not change leap speed. A target straight
                // overhead gives a zero vector, so the leap is purely vertical.
                Vec3 dir = new Vec3(to.x, 0.0D, to.z).normalize();
                this.setDeltaMovement(dir.scale(1.25D).add(0.0D, 0.45D, 0.0D));
                // Marks the new velocity to be synced to clients.
                this.hasImpulse = true;
                lungeTicks = 20;
                lungeCooldown = LUNGE_COOLDOWN;
                this.level().broadcastEntityEvent(this, LUNGE_EVENT);
                this.playSound(net.minecraft.sounds.SoundEvents.WITHER_SKELETON_STEP, 1.2F, 0.6F);
            }
        }
    }

    private void performWhirlwind() {
        // Particles need a ServerLevel. Clients never run this.
        if (!(this.level() instanceof ServerLevel server)) {
            return;
        }
        // 80% of attack damage. The base 13 gives 10.4.
        float damage = (float) this.getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8F;
        // The box is a square of 3.5 blocks horizontally; the squared-distance check below trims
        // it to a 3.5-block radius.
        for (LivingEntity e : this.level().getEntitiesOfClass(LivingEntity.class,
                this.getBoundingBox().inflate(3.5D, 1.0D, 3.5D))) {
            if (e != this && e.isAlive()) {
                // Allies are never hit, whether the warrior is wild or owned.
                if (AllyUtil.isAlly(this, e)) continue;
                // Wild: hit only its target and prey. Owned: hit hostiles, its
                // target, and mobs that are targeting an ally.
                if (this.getOwnerUUID() == null
                        && !(e == this.getTarget() || UndeadHostility.isPrey(this, e))) continue;
                if (this.getOwnerUUID() != null
                        && !(e instanceof Enemy || e == this.getTarget()
                        || e instanceof Mob m && m.getTarget() != null && AllyUtil.isAlly(this, m.getTarget()))) continue;
                // MeleeHits.special wraps the hurt call, and knockback applies only when it
                // reports true.
                if (this.distanceToSqr(e) <= 12.25D
                        && MeleeHits.special(this, () -> e.hurt(this.damageSources().mobAttack(this), damage))) {
                    e.knockback(0.8D, this.getX() - e.getX(), this.getZ() - e.getZ());
                }
            }
        }
        // Twelve flames at 30-degree steps form a ring of radius 2.5 around the warrior.
        for (int i = 0; i < 12; i++) {
            Vec3 d = Vec3.directionFromRotation(0, i * 30);
            server.sendParticles(ParticleTypes.SOUL_FIRE_FLAME,
                    this.getX() + d.x * 2.5, this.getY() + 1.3, this.getZ() + d.z * 2.5,
                    2, 0.1D, 0.2D, 0.1D, 0.01D);
        }
        server.sendParticles(ParticleTypes.SWEEP_ATTACK,
                this.getX(), this.getY() + 1.4, this.getZ(), 3, 1.2D, 0.2D, 1.2D, 0.0D);
        this.level().playSound(null, this.getX(), this.getY(), this.getZ(),
                net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_SWEEP, net.minecraft.sounds.SoundSource.HOSTILE, 1.3F, 0.7F);
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        this.playSound(net.minecraft.sounds.SoundEvents.PLAYER_ATTACK_STRONG, 0.9F, 0.8F);
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Unmatched ids go to super so vanilla events still work.
        if (id == WHIRL_EVENT) {
            whirlAnim = 20;
        } else if (id == LUNGE_EVENT) {
            lungeAnim = LUNGE_ANIM;
        } else {
            super.handleEntityEvent(id);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only count down the animation counters, then skip the server logic below.
        if (this.level().isClientSide) {
           
            if (whirlAnim > 0) {
                whirlAnim--;
            }
            if (lungeAnim > 0) {
                lungeAnim--;
            }
            return;
        }
        // Reaching zero removes the warrior with a soul puff; discard skips death handling, so
        // nothing drops.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 1.0D, this.getZ(),
                        20, 0.4D, 0.8D, 0.4D, 0.02D);
            }
            this.discard();
        }
        // Every twenty ticks, re-equip both sabers if either hand is empty.
        if (this.tickCount % 20 == 0 && (this.getMainHandItem().isEmpty() || this.getOffhandItem().isEmpty())) {
            holdSabers();
        }
        // Below 40% health: short speed boost.
        if (this.tickCount % 20 == 0 && this.getHealth() < this.getMaxHealth() * 0.4F) {
            this.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 40, 0, false, false));
            if (this.level() instanceof ServerLevel server) {
                server.sendParticles(ParticleTypes.SOUL, this.getX(), this.getY() + 1.5D, this.getZ(),
                        2, 0.3D, 0.4D, 0.3D, 0.01D);
            }
        }
    }

    @Override
    public boolean checkSpawnRules(net.minecraft.world.level.LevelAccessor level, net.minecraft.world.entity.MobSpawnType spawnType) {
        return true;
    }

    @Override
    @Nullable
    public UUID getOwnerUUID() {
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerId = uuid;
        // Only a wild (unowned) Death Warrior gives experience.
        this.xpReward = uuid == null ? WILD_XP : 0;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is written only when set, so loading reads a missing owner as wild.
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setOwnerUUID(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
        // A missing lifetime loads as -1, meaning unlimited. The sabers are re-equipped after
        // load.
        lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : -1;
        holdSabers();
    }
}
