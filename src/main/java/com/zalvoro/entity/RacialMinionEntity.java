/*
 * Implements five minion kinds as one mob, with the kind chosen by entity type in kind(); any type
 * that is not matched there counts as the Mud Elemental. A minion is either owned, with an owner
 * UUID and a positive lifeTicks countdown set by setupSummon, or wild, after finalizeSpawn zeroes
 * lifeTicks and no owner is set. isWild() decides targeting, alliances, despawning and loot. On
 * the server each tick runs the vampire class kit, the Imp upkeep and the lifetime countdown,
 * while clients only add particles. Kind-specific on-hit effects come through onMeleeHit. The
 * vampire class is a synced int that is also saved to NBT.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.monster.MonsterPrey;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * One class for the simple racial summons: a flying Imp (burns what it strikes), a Minor Vampire
 * (one of three combat classes), a Mud Elemental (heavy tank that launches its targets), a Shadow
 * Demon and a Brood Spider. Owned minions follow and defend their owner and expire after their
 * summon duration; wild ones (no owner, no lifespan) spawn naturally, despawn and drop loot.
 */
public class RacialMinionEntity extends PathfinderMob implements IOwnedMinion, MeleeHits.Striker {

    /** The five minion kinds, their base stats and render size. */
    public enum Kind {
        /**
         * The arguments are id, max health, attack damage, armor, movement speed and render scale.
         * createAttributes turns the middle four into base attributes, so an Imp starts at 14
         * health, 3 damage, 0 armor and 0.34 speed.
         */
        IMP("imp",                14, 3, 0, 0.34,  0.6f),
        MINOR_VAMPIRE("minor_vampire", 30, 6, 2, 0.32,  1.0f),
        MUD_ELEMENTAL("mud_elemental", 60, 7, 6, 0.24,  1.0f),
        SHADOW_DEMON("shadow_demon",   36, 7, 2, 0.36,  1.0f),
        BROOD_SPIDER("brood_spider",   30, 6, 3, 0.34,  1.0f);

        public final String id;
        public final double health, damage, armor, speed;
        public final float renderScale;
        Kind(String id, double h, double d, double a, double s, float scale) {
            this.id = id;
            this.health = h; this.damage = d; this.armor = a; this.speed = s; this.renderScale = scale;
        }
    }

    /** Combat class of a {@link Kind#MINOR_VAMPIRE}, synced to clients and picked by index. */
    public enum VampireClass {
        SORCERER("sorcerer"),
        DRUID("druid"), 
        ASSASSIN("assassin");
        public final String id;
        VampireClass(String id) { this.id = id; }
        /**
         * floorMod wraps any int, negative or too large, into 0..2. For example, 4 gives 1 (DRUID)
         * and -1 gives 2 (ASSASSIN), so companion indices added to a pack variant cannot go out of
         * range.
         */
        public static VampireClass byIndex(int i) { return values()[Math.floorMod(i, values().length)]; }
    }

    /**
     * Holds the VampireClass ordinal so clients can read it for names and rendering. It defaults
     * to 0, which is SORCERER.
     */
    private static final EntityDataAccessor<Integer> DATA_VCLASS =
            SynchedEntityData.defineId(RacialMinionEntity.class, EntityDataSerializers.INT);

    /**
     * Null for wild minions and set by setupSummon for summons.
     */
    @Nullable private UUID ownerId;
    /**
     * Remaining lifetime in server ticks. It is counted down only while positive, so 0 or less
     * means no expiry. The 1200 default applies until setupSummon or finalizeSpawn overwrites it,
     * and also on load when the tag lacks the value.
     */
    private int lifeTicks = 1200;
    /**
     * castCooldown is spent only inside VampireSorceryGoal.tick, and healCooldown only in the
     * Druid branch of tickVampire. Both count server ticks.
     */
    private int castCooldown, healCooldown;

    public RacialMinionEntity(EntityType<? extends RacialMinionEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // kind() already works here because the entity type is set by the superclass constructor.
        // The Imp gets its pitchfork in the main hand and a flying move control with a maximum
        // turn of 20 that does not hover in place.
        if (kind() == Kind.IMP) {
            HeldWeapons.hold(this, net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                    ModItems.IMP_PITCHFORK.get());
            HeldWeapons.neutralize(this, com.zalvoro.item.gear.WeaponDef.IMP_PITCHFORK, false);
            this.moveControl = new FlyingMoveControl(this, 20, false);
        }
    }

    /** Imp flying speed. */
    public static final double IMP_FLYING_SPEED = 0.55;

    public static AttributeSupplier.Builder createAttributes(Kind kind) {
        var b = Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, kind.health)
                .add(Attributes.ATTACK_DAMAGE, kind.damage)
                .add(Attributes.ARMOR, kind.armor)
                .add(Attributes.MOVEMENT_SPEED, kind.speed)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, kind == Kind.MUD_ELEMENTAL ? 0.6 : 0.0);
        // FlyingMoveControl reads FLYING_SPEED while airborne, so only the Imp gets this
        // attribute.
        if (kind == Kind.IMP) b.add(Attributes.FLYING_SPEED, IMP_FLYING_SPEED);
        return b;
    }

    @Override protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(Level level) {
        // Runs from within the Mob constructor, before this class's own fields are initialised, so
        // it tests the entity type directly. Non-Imps keep the standard ground navigation.
        if (getType() != ModEntities.IMP.get()) return super.createNavigation(level);
        var nav = new net.minecraft.world.entity.ai.navigation.FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    /** The imp flies, so it takes no fall damage. */
    @Override public boolean causeFallDamage(float distance, float mult, DamageSource source) {
        return kind() == Kind.IMP ? false : super.causeFallDamage(distance, mult, source);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Registers the class slot with default 0. setVampireClass later overwrites it for Minor
        // Vampires.
        builder.define(DATA_VCLASS, 0);
    }

    // ---- vampire classes ---------------------------------------------------

    public VampireClass vampireClass() { return VampireClass.byIndex(entityData.get(DATA_VCLASS)); }

    public void setVampireClass(VampireClass vampireClass) {
        // Stores the ordinal, which byIndex maps back when read.
        this.entityData.set(DATA_VCLASS, vampireClass.ordinal());
        // Only the Assassin changes an attribute: base speed becomes 0.32 × 1.25 = 0.4. The other
        // classes leave the current base speed as it is.
        if (vampireClass == VampireClass.ASSASSIN) {
            var speed = getAttribute(Attributes.MOVEMENT_SPEED);
            if (speed != null) speed.setBaseValue(Kind.MINOR_VAMPIRE.speed * 1.25);
        }
    }

    @Override protected Component getTypeName() {
        if (kind() == Kind.MINOR_VAMPIRE) {
            // Builds a class-specific translation key, for example
            // entity.zalvoro.minor_vampire.druid for a Druid.
            return Component.translatable("entity.zalvoro.minor_vampire." + vampireClass().id);
        }
        return super.getTypeName();
    }

    // ---- setup -------------------------------------------------------------

    public Kind kind() {
        // Re-derived on every call from the entity type rather than stored, so it is valid even
        // during construction.
        EntityType<?> type = getType();
        if (type == ModEntities.IMP.get()) return Kind.IMP;
        if (type == ModEntities.MINOR_VAMPIRE.get()) return Kind.MINOR_VAMPIRE;
        if (type == ModEntities.SHADOW_DEMON.get()) return Kind.SHADOW_DEMON;
        if (type == ModEntities.BROOD_SPIDER.get()) return Kind.BROOD_SPIDER;
        // Fallback for every type not matched above, which includes the Mud Elemental.
        return Kind.MUD_ELEMENTAL;
    }

    /** Summon setup: owner, caster-scaled level, conjured lifetime, and the vampire class
     *  chosen by {@code variant}. */
    public void setupSummon(LivingEntity owner, int casterLevel, int durationTicks, int variant) {
        // The class is set first, so an Assassin's speed change is in place before the level is
        // assigned.
        if (kind() == Kind.MINOR_VAMPIRE) setVampireClass(VampireClass.byIndex(variant));
        setOwnerUUID(owner.getUUID());
        // A positive duration gives the minion its expiry. Because the owner is set, the minion is
        // not wild even if the duration is 0 or less.
        this.lifeTicks = durationTicks;
        MobLevelEvents.assignSummon(this, casterLevel);
        // Health is refilled after the level assignment, so it matches the max health in effect at
        // that point.
        setHealth(getMaxHealth());
        setPersistenceRequired(); // a conjured ally must not despawn
    }

    /**
     * Also called from the Mob constructor. Kind-dependent goals are therefore chosen once, by
     * type, while class-dependent checks are made inside the goals at run time.
     */
    @Override protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        // The supplier limits following to minions that currently have an owner, so wild minions
        // never try to follow.
        goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.1, 10.0f, 4.0f, 24.0f, () -> getOwnerUUID() != null));
        goalSelector.addGoal(7, kind() == Kind.IMP
                ? new WaterAvoidingRandomFlyingGoal(this, 0.9)
                : new WaterAvoidingRandomStrollGoal(this, 0.9));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8.0f));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // --- OwnerTarget policy: defend → assist → revenge ---
        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));

        // --- owned minions auto-target mobs; wild ones hunt players ---
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> !isWild() && AllyUtil.autoTarget(this, e)));
        // Only wild minions hunt players, so summons never choose a player as a target through
        // this goal.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> isWild()));
        // Wild non-vampires hunt prey; imps spare the undead.
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> isWild() && kind() != Kind.MINOR_VAMPIRE
                        && MonsterPrey.isPrey(e)
                        && (kind() != Kind.IMP || !UndeadHostility.isUndead(e))));
        // Wild Minor Vampires use the undead prey rule.
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> isWild() && kind() == Kind.MINOR_VAMPIRE && UndeadHostility.isPrey(this, e)));

        // Sorcerer vampires fight at range with a negative-energy orb.
        if (kind() == Kind.MINOR_VAMPIRE) goalSelector.addGoal(1, new VampireSorceryGoal());
    }

    /** Keep distance and hurl negative-energy orbs at the target. */
    private final class VampireSorceryGoal extends Goal {
        /**
         * Uses the same MOVE and LOOK flags as MeleeAttackGoal, and at priority 1 it takes over
         * from melee (priority 2) whenever it can run.
         */
        VampireSorceryGoal() { setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK)); }

        /**
         * Without a canContinueToUse override, this check is also repeated while the goal runs.
         * Once the target is within 3 blocks (dsq ≤ 9) or beyond 16 blocks (dsq ≥ 256), the goal
         * stops and melee resumes.
         */
        @Override public boolean canUse() {
            LivingEntity target = getTarget();
            return vampireClass() == VampireClass.SORCERER
                    && target != null && target.isAlive()
                    && distanceToSqr(target) > 9 && distanceToSqr(target) < 256;
        }

        @Override public void tick() {
            LivingEntity target = getTarget();
            if (target == null) return;
            getLookControl().setLookAt(target, 30f, 30f);
            double dsq = distanceToSqr(target);
            // Closer than 6 blocks, the minion paths to the point mirrored away from the target.
            // For example, with the minion at x=10 and the target at x=7, it heads to x=13, 3
            // blocks further out.
            if (dsq < 36) {
                getNavigation().moveTo(getX() + (getX() - target.getX()), getY(),
                        getZ() + (getZ() - target.getZ()), 1.1);
            } else if (dsq > 100) {
                getNavigation().moveTo(target, 1.0);
            } else {
                getNavigation().stop();
            }
            // The cooldown only runs down while this goal is ticking, so time spent in melee does
            // not shorten it.
            if (castCooldown > 0) { castCooldown--; return; }
            if (!hasLineOfSight(target)) return;
            // The cooldown resets only when a shot is actually fired, which requires line of
            // sight, so at most one orb is fired every 46 goal ticks.
            castCooldown = 45;
            var dir = target.getEyePosition().subtract(getEyePosition());
            // The orb deals 1.2 × attack damage. From the Minor Vampire's base of 6 that is 7.2,
            // before any level scaling.
            float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.2f;
            SpellProjectile.shoot(RacialMinionEntity.this, SpellProjectile.Kind.NEGATIVE, dmg, dir, 1.1f, target);
            playSound(net.minecraft.sounds.SoundEvents.EVOKER_CAST_SPELL, 1f, 1.4f);
            swing(net.minecraft.world.InteractionHand.MAIN_HAND);
        }
    }

    // ---- MeleeHits.Striker -------------------------------------------------

    @Override public void onMeleeHit(LivingEntity living) {
        // Captured before invisibility is removed on the next line, so the ambush bonus further
        // down still sees that the hit came from stealth.
        boolean ambush = kind() == Kind.MINOR_VAMPIRE && vampireClass() == VampireClass.ASSASSIN
                && isInvisible();
        // Leaving stealth on the hit means tickVampire can only re-apply it once the target is
        // again more than 4 blocks away.
        if (ambush) removeEffect(MobEffects.INVISIBILITY);
        switch (kind()) {
            case IMP -> living.igniteForSeconds(2);
            case MUD_ELEMENTAL -> {
                // Keeps 30% of the target's horizontal velocity and sets its vertical velocity to
                // 1.15, launching it upward. Setting hurtMarked makes the server send the new
                // velocity to the client.
                living.setDeltaMovement(living.getDeltaMovement().x * 0.3, 1.15,
                        living.getDeltaMovement().z * 0.3);
                living.hurtMarked = true;
                living.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0), this);
                if (level() instanceof ServerLevel s)
                    s.sendParticles(ParticleTypes.SPLASH, living.getX(), living.getY() + 0.5,
                            living.getZ(), 12, 0.3, 0.3, 0.3, 0.05);
                level().playSound(null, getX(), getY(), getZ(), SoundEvents.SLIME_ATTACK,
                        net.minecraft.sounds.SoundSource.HOSTILE, 1f, 0.6f);
            }
            case MINOR_VAMPIRE -> {
                // Heals 30% of attack damage per hit, so 1.8 health at the base damage of 6.
                heal((float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.3f); // lifesteal
                switch (vampireClass()) {
                    case DRUID -> living.addEffect(
                            new MobEffectInstance(MobEffects.WEAKNESS, 100, 0), this);
                    case ASSASSIN -> {
                        // Poison II (amplifier 1) for 100 ticks.
                        living.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1), this);
                        if (ambush) {
                            // Clears the hurt cooldown left by the hit that just landed, so the
                            // bonus hit below is not absorbed by it. The bonus deals full attack
                            // damage again, wrapped in MeleeHits.special.
                            living.invulnerableTime = 0;
                            MeleeHits.special(this, () -> living.hurt(damageSources().mobAttack(this),
                                    (float) getAttributeValue(Attributes.ATTACK_DAMAGE)));
                        }
                    }
                    default -> {} // sorcerer: no on-hit effect
                }
            }
            default -> {} // shadow demon, brood spider: plain hit
        }
    }

    // ---- tick & class kit --------------------------------------------------

    @Override public void tick() {
        // Runs on both sides. The branch below splits client effects from server logic.
        super.tick();
        if (level().isClientSide) {
            Kind k = kind();
            // Chances per client tick are 1 in 8 for Imp flames, 1 in 10 for vampire particles and
            // 1 in 6 for Mud Elemental drips. Shadow Demons and Brood Spiders emit nothing here.
            if (k == Kind.IMP && random.nextInt(8) == 0) {
                level().addParticle(ParticleTypes.SMALL_FLAME, getRandomX(0.5), getRandomY(), getRandomZ(0.5), 0, 0.02, 0);
            } else if (k == Kind.MINOR_VAMPIRE && random.nextInt(10) == 0) {
                level().addParticle(ParticleTypes.DAMAGE_INDICATOR, getRandomX(0.4), getY() + 0.2, getRandomZ(0.4), 0, 0.02, 0);
            } else if (k == Kind.MUD_ELEMENTAL && random.nextInt(6) == 0) {
                level().addParticle(ParticleTypes.FALLING_DRIPSTONE_WATER, getRandomX(0.6), getY() + getBbHeight() * 0.6, getRandomZ(0.6), 0, 0, 0);
            }
            return;
        }
        if (kind() == Kind.MINOR_VAMPIRE) tickVampire();
        if (kind() == Kind.IMP) {
            // Re-equips the pitchfork once every 20 ticks, which is one second.
            if (tickCount % 20 == 0) {
                HeldWeapons.hold(this, net.minecraft.world.entity.EquipmentSlot.MAINHAND,
                        ModItems.IMP_PITCHFORK.get());
            }
            // Plays a flap sound every 12 ticks while airborne.
            if (!onGround() && tickCount % 12 == 0) playSound(SoundEvents.PHANTOM_FLAP, 0.35f, 1.7f);
        }

        // Decrements only while the value is positive, so wild minions (0) never expire. A summon
        // given 200 ticks is removed on its 200th server tick after setup, and time counted before
        // a save carries over through the saved value.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (level() instanceof ServerLevel s)
                s.sendParticles(kind() == Kind.MUD_ELEMENTAL ? ParticleTypes.SPLASH
                                : ParticleTypes.LARGE_SMOKE,
                        getX(), getY() + 1.0, getZ(), 20, 0.4, 0.6, 0.4, 0.02);
            // discard removes the entity without a death, so no death sound plays.
            discard();
        }
    }

    /** Druid pulse-heal (wounded allied vampires within 8 blocks, and itself) and Assassin stealth. */
    private void tickVampire() {
        LivingEntity target = getTarget();
        switch (vampireClass()) {
            case DRUID -> {
                // A cooling-down Druid skips scanning entirely for that tick.
                if (healCooldown > 0) { healCooldown--; break; }
                boolean healed = false;
                // Because && binds tighter than ||, an entity passes when it is a living, wounded
                // Minor Vampire allied to this one, or when it is this minion itself and wounded.
                // Everything in the 8-block box is healed in the same pulse.
                for (RacialMinionEntity ally : level().getEntitiesOfClass(RacialMinionEntity.class,
                        getBoundingBox().inflate(8), a -> a.kind() == Kind.MINOR_VAMPIRE
                                && a.isAlive() && a.getHealth() < a.getMaxHealth()
                                && isAlliedTo(a) || (a == this && getHealth() < getMaxHealth()))) {
                    // 4 health (two hearts) per entity per pulse.
                    ally.heal(4);
                    healed = true;
                    if (level() instanceof ServerLevel s)
                        s.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY() + 1.8,
                                ally.getZ(), 3, 0.3, 0.2, 0.3, 0);
                }
                // A heal waits 60 ticks (3 s) before the next pulse, and a pulse that healed no
                // one waits 20 ticks (1 s).
                healCooldown = healed ? 60 : 20; // pulse when it heals someone, else poll cheaply
            }
            case ASSASSIN -> {
                // More than 4 blocks from its target → slip into a 5s stealth window (ambush bonus on next hit).
                if (target != null && target.isAlive() && distanceToSqr(target) > 16
                        && !hasEffect(MobEffects.INVISIBILITY)) {
                    addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false));
                }
            }
            default -> {} // sorcerer: handled by VampireSorceryGoal
        }
    }

    // ---- IOwnedMinion policy -------------------------------------------------

    @Override public boolean hurt(DamageSource source, float amount) {
        // Refuses damage whose causing entity AllyUtil.shielded accepts, unless the damage type
        // bypasses invulnerability. Damage with no causing entity, such as falls or fire, always
        // reaches super.hurt.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    @Override public boolean isAlliedTo(Entity other) {
        // A wild pack (see SpawnPacks) holds together: wild minions of one kind are allies.
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other)
                || isWild() && other instanceof RacialMinionEntity r && r.isWild() && r.kind() == kind();
    }

    @Override public boolean canAttack(LivingEntity target) {
        // Checks allies first, so the standard canAttack rules apply only to non-allies.
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    /** Wild = no owner and no conjured lifespan: such a minion despawns when far away and
     *  drops loot. */
    public boolean isWild() {
        // Both conditions must hold. An owned minion whose lifespan has run out is discarded in
        // tick anyway, and an ownerless one with lifeTicks > 0 still counts as owned for these
        // rules until it expires.
        return ownerId == null && lifeTicks <= 0;
    }

    /** A spawned minion is wild; a wild vampire gets a class and brings its companions. */
    @Override
    public net.minecraft.world.entity.SpawnGroupData finalizeSpawn(
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty,
            net.minecraft.world.entity.MobSpawnType spawnType,
            @Nullable net.minecraft.world.entity.SpawnGroupData data) {
        // Zeroing the lifespan is what makes a naturally spawned minion wild, since no owner is
        // set on this path.
        lifeTicks = 0;
        // Wild Minor Vampires give 20 xp and other wild kinds give 8, while the constructor leaves
        // summons at 0.
        xpReward = kind() == Kind.MINOR_VAMPIRE ? 20 : 8;
        if (kind() == Kind.MINOR_VAMPIRE) {
            // Companions take their class from the pack's variant plus their index; a lone
            // spawn rolls one at random.
            int variant;
            if (data instanceof SpawnPacks.Companion c) {
                // For example, pack variant 2 plus companion index 2 gives 4, which byIndex wraps
                // to DRUID.
                variant = c.variant() + c.index();
            } else {
                variant = random.nextInt(VampireClass.values().length);
            }
            setVampireClass(VampireClass.byIndex(variant));
            // Passes the class that has now been resolved, together with the incoming spawn data,
            // to SpawnPacks.
            SpawnPacks.spawnCompanions(this,
                    vampireClass().ordinal(), level, difficulty, spawnType, data);
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    /**
     * Owned minions are never removed for distance. setupSummon also marks them as persistent.
     */
    @Override public boolean removeWhenFarAway(double distance) { return isWild(); }

    /** Only wild minions despawn in peaceful. */
    public boolean shouldDespawnInPeaceful() { return isWild(); }

    /** Only wild minions drop loot. */
    @Override protected boolean shouldDropLoot() { return isWild() && super.shouldDropLoot(); }

    /** Never on peaceful; natural spawns also need night and darkness. */
    public static boolean checkNightSpawn(
            EntityType<RacialMinionEntity> type,
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // Chunk generation counts as natural here, so both it and the natural spawn cycle need
        // night and darkness. Other spawn types, such as spawners, skip those two checks but still
        // need a non-peaceful difficulty and the base mob rules.
        boolean natural = spawnType == net.minecraft.world.entity.MobSpawnType.NATURAL
                || spawnType == net.minecraft.world.entity.MobSpawnType.CHUNK_GENERATION;
        if (natural && !level.getLevel().isNight()) return false;
        if (level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return false;
        return (!natural || net.minecraft.world.entity.monster.Monster
                .isDarkEnoughToSpawn(level, pos, random))
                && net.minecraft.world.entity.Mob.checkMobSpawnRules(
                        type, level, spawnType, pos, random);
    }

    /** Spawns singly; companions come from {@link SpawnPacks}. */
    public int getMaxSpawnClusterSize() { return 1; }

    /** Never on peaceful; outside the Nether natural spawns need darkness, or zero block
     *  light with a 30% chance. */
    public static boolean checkNetherSpawn(
            EntityType<RacialMinionEntity> type,
            net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.entity.MobSpawnType spawnType,
            net.minecraft.core.BlockPos pos,
            net.minecraft.util.RandomSource random) {
        // The checks run in order: peaceful difficulty, then the base mob rules, then the light
        // rules, which apply only to natural spawns outside the Nether.
        if (level.getDifficulty() == net.minecraft.world.Difficulty.PEACEFUL) return false;
        if (!net.minecraft.world.entity.Mob.checkMobSpawnRules(
                type, level, spawnType, pos, random)) return false;
        boolean natural = spawnType == net.minecraft.world.entity.MobSpawnType.NATURAL
                || spawnType == net.minecraft.world.entity.MobSpawnType.CHUNK_GENERATION;
        if (!natural || level.getLevel().dimension()
                == net.minecraft.world.level.Level.NETHER) return true;
        if (net.minecraft.world.entity.monster.Monster
                .isDarkEnoughToSpawn(level, pos, random)) return true;
        // In the last case a spot that is not dark enough overall but has block light 0 passes 30%
        // of the time.
        return level.getBrightness(net.minecraft.world.level.LightLayer.BLOCK, pos) == 0
                && random.nextFloat() < 0.3f;
    }

    // ---- sounds --------------------------------------------------------------

    @Override protected net.minecraft.sounds.SoundEvent getAmbientSound() {
        // The switch covers every Kind constant, so every kind has a sound.
        return switch (kind()) {
            case IMP -> SoundEvents.VEX_AMBIENT;
            case MINOR_VAMPIRE -> SoundEvents.WITCH_AMBIENT;
            case MUD_ELEMENTAL -> SoundEvents.SLIME_SQUISH;
            case SHADOW_DEMON -> SoundEvents.PHANTOM_AMBIENT;
            case BROOD_SPIDER -> SoundEvents.SPIDER_AMBIENT;
        };
    }

    @Override protected net.minecraft.sounds.SoundEvent getHurtSound(DamageSource source) {
        return switch (kind()) {
            case IMP -> SoundEvents.VEX_HURT;
            case MINOR_VAMPIRE -> SoundEvents.WITCH_HURT;
            case MUD_ELEMENTAL -> SoundEvents.SLIME_HURT;
            case SHADOW_DEMON -> SoundEvents.PHANTOM_HURT;
            case BROOD_SPIDER -> SoundEvents.SPIDER_HURT;
        };
    }

    @Override protected net.minecraft.sounds.SoundEvent getDeathSound() {
        return switch (kind()) {
            case IMP -> SoundEvents.VEX_DEATH;
            case MINOR_VAMPIRE -> SoundEvents.WITCH_DEATH;
            case MUD_ELEMENTAL -> SoundEvents.SLIME_DEATH;
            case SHADOW_DEMON -> SoundEvents.PHANTOM_DEATH;
            case BROOD_SPIDER -> SoundEvents.SPIDER_DEATH;
        };
    }

    // ---- owner / persistence ---------------------------------------------------

    @Override @Nullable public UUID getOwnerUUID() { return ownerId; }
    @Override public void setOwnerUUID(@Nullable UUID uuid) { this.ownerId = uuid; }

    @Override public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner is written only when present, so on load its absence restores a wild or
        // ownerless minion.
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("LifeTicks", lifeTicks);
        tag.putInt("XpReward", this.xpReward);
        // The class slot is written for every kind, but it is only read back for Minor Vampires.
        tag.putInt("VampireClass", entityData.get(DATA_VCLASS));
    }

    @Override public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A tag without LifeTicks falls back to 1200, which is 60 seconds of life. Saved minions
        // always include the value, so it round-trips exactly, 0 for wild ones included.
        this.lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : 1200;
        // A missing key reads as 0, which leaves such a minion with no xp.
        this.xpReward = tag.getInt("XpReward");
        // Reapplying through setVampireClass refreshes the synced value that clients read, and
        // sets the Assassin's base speed again.
        if (kind() == Kind.MINOR_VAMPIRE) setVampireClass(VampireClass.byIndex(tag.getInt("VampireClass")));
    }

}
