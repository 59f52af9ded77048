/*
 * Runs a flying, owned minion whose server tick drives everything it does. Each tick it tracks
 * whether it has stayed in place, syncs a watching flag to clients, counts down four cooldowns and
 * picks at most one of bash or holy ray against its current target. The same tick also fires the
 * barrier and purify spells and counts down its lifetime until it discards itself. The static
 * summon method creates it next to a player and sets its owner, level and health before adding it
 * to the world. Damage taken, death drops and save data use the same owner and lifetime fields.
 */
package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.MobLevelEvents;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * <b>A Prince of Observation</b> — a flying summoned angel of watchfulness.
 * <ul>
 *   <li><b>Watching</b> — while he holds still he turns on his gaze, which
 *       strengthens himself and every ally within his sight. Walls break
 *       the gaze: an ally walled off from him earns none of it.</li>
 *   <li><b>Holy ray</b> — from range he shoots a holy projectile at his mark.</li>
 *   <li><b>Light barrier</b> — he wraps nearby allies in absorption.</li>
 *   <li><b>Purify</b> — he cleanses harmful effects from his charges.</li>
 *   <li><b>Bash</b> — his scepter strikes when the target comes close.</li>
 * </ul>
 * Lives two minutes ({@link #DURATION}); on death each of his shield,
 * scepter and one armor piece has a one-in-twenty chance to drop.
 */
public class PrinceObservationEntity extends PathfinderMob implements IOwnedMinion, MeleeHits.Striker {

    public static final int LEVEL = 38;
    public static final int TIER = 5;

    /** Lifetime of a summon in ticks (two minutes). */
    public static final int DURATION = 2_400;
    /**
     * Counts down once per server tick. When it reaches zero the entity is discarded, but a value
     * already at zero or below never counts down, so that value means no time limit.
     */
    private int lifeTicks = DURATION;

    /** Standing still this many ticks lets the gaze open. */
    public static final int STILL_TICKS = 20;
    /** Radius of the gaze. */
    public static final double WATCH_RADIUS = 16;

    /** Casting tier at or above which damage taken is multiplied. */
    public static final int HIGH_TIER = 7;
    /**
     * Multiplier on damage taken, applied in hurt while SpellHelper.castingTier() is at or above
     * HIGH_TIER. For example, a 10-point hit becomes 30.
     */
    public static final float HIGH_MAGIC_TAKEN = 3;

    /** The only loot he parts with. */
    public static final float SHIELD_DROP_CHANCE = 0.05f;
    /**
     * Each drop is rolled on its own, so the chance of at least one of the three is 1 − 0.95³,
     * about 14.3%.
     */
    public static final float MACE_DROP_CHANCE = 0.05f;
    public static final float ARMOR_DROP_CHANCE = 0.05f;

    /**
     * Cooldowns are in ticks: ray 3 s, barrier 15 s, purify 12 s, bash 1.5 s.
     */
    private static final int RAY_COOLDOWN = 60;
    private static final int BARRIER_COOLDOWN = 300;
    private static final int PURIFY_COOLDOWN = 240;
    /**
     * Both ranges are compared against squared distances, so 16 becomes 256 and 3.2 becomes 10.24.
     */
    private static final double SPELL_RANGE = 16.0;
    private static final int BASH_COOLDOWN = 30;
    private static final double BASH_RANGE = 3.2;

    /**
     * Only the server writes this flag, in tick. Clients read it through watching() to show the
     * gaze particles.
     */
    private static final EntityDataAccessor<Boolean> DATA_WATCHING =
            SynchedEntityData.defineId(PrinceObservationEntity.class, EntityDataSerializers.BOOLEAN);

    @Nullable
    private UUID ownerId;
    /**
     * Consecutive server ticks without movement. hurt also resets it to 0 after a landed hit.
     */
    private int stillTicks;
    /**
     * These starting values let the first ray, barrier and purify come 1, 3 and 2 seconds after
     * spawning, not at once.
     */
    private int rayCooldown = 20;
    private int barrierCooldown = 60;
    private int purifyCooldown = 40;
    private int bashCooldown;
    /**
     * Position from the previous server tick; null until the first tick, which always counts as
     * moved.
     */
    @Nullable
    private Vec3 lastPos;

    public PrinceObservationEntity(EntityType<? extends PrinceObservationEntity> type, Level level) {
        super(type, level);
        this.xpReward = 0;
        // Flying movement with turn speed 20 and no gravity while hovering, matching the flying
        // navigation and the disabled fall damage below.
        this.moveControl = new FlyingMoveControl(this, 20, true);
        // Runs in the constructor so the entity exists already holding scepter and shield, before
        // the first per-second re-equip.
        holdGear();
    }

    private void holdGear() {
        // The scepter goes in the main hand and the shield in the off hand. The middle call passes
        // the scepter's weapon definition to HeldWeapons.neutralize.
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.OBSERVATION_SCEPTER.get());
        HeldWeapons.neutralize(this, WeaponDef.OBSERVATION_SCEPTER, false);
        HeldWeapons.hold(this, EquipmentSlot.OFFHAND, ModItems.OBSERVATION_SHIELD.get());
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 90)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.ARMOR, 18)
                .add(Attributes.ARMOR_TOUGHNESS, 8)
                .add(Attributes.MOVEMENT_SPEED, 0.26)
                .add(Attributes.FLYING_SPEED, 0.5)
                .add(Attributes.FOLLOW_RANGE, 24)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_WATCHING, false);
    }

    public boolean watching() {
        return entityData.get(DATA_WATCHING);
    }

    /**
     * Summons an Observation angel beside {@code p}. Fails if the player
     * already has a living one within 96 blocks.
     */
    public static boolean summon(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        // The check searches a box 96 blocks out from the player's box and counts only living
        // angels with this player's UUID as owner. One already near is enough to refuse.
        boolean already = !level.getEntitiesOfClass(PrinceObservationEntity.class,
                p.getBoundingBox().inflate(96),
                e -> e.isAlive() && p.getUUID().equals(e.getOwnerUUID())).isEmpty();
        if (already) {
            p.displayClientMessage(Component
                    .translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        PrinceObservationEntity angel = ModEntities.PRINCE_OBSERVATION.get().create(level);
        if (angel == null) {
            return false;
        }
        // 2.5 blocks in front of the player, slightly raised; falls back to the player's spot if blocked.
        double yaw = Math.toRadians(p.getYRot());
        // Minecraft's forward vector is (−sin yaw, cos yaw). At yaw 0 the angel lands 2.5 blocks
        // toward +Z, and at yaw 90 it lands 2.5 blocks toward −X.
        Vec3 at = new Vec3(p.getX() - Math.sin(yaw) * 2.5, p.getY() + 0.5, p.getZ() + Math.cos(yaw) * 2.5);
        angel.moveTo(at.x, at.y, at.z, p.getYRot(), 0);
        // The summon particles and circle still use the forward point even when the angel falls
        // back to the player's position.
        if (!level.noCollision(angel, angel.getBoundingBox())) {
            angel.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0);
        }
        angel.setOwnerUUID(p.getUUID());
        MobLevelEvents.assignSummon(angel,
                p.getData(ModAttachments.PLAYER_DATA).getLevel());
        ClassSummons.empower(p, angel, false, false);
        angel.setHealth(angel.getMaxHealth());
        angel.setPersistenceRequired();
        level.addFreshEntity(angel);

        level.sendParticles(ModParticles.HOLY_SPARK.get(),
                at.x, at.y + 1.5, at.z, 50, 0.8, 1.4, 0.8, 0.05);
        level.sendParticles(ParticleTypes.END_ROD,
                at.x, at.y + 3.0, at.z, 30, 0.4, 2.0, 0.4, 0.02);
        SpellFx.circle(level,
                new Vec3(at.x, p.getY(), at.z),
                Spell.School.DIVINE, 2.5f, 48);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.BEACON_ACTIVATE,
                SoundSource.PLAYERS, 1.2f, 0.9f);
        level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.AMETHYST_BLOCK_RESONATE,
                SoundSource.PLAYERS, 1.0f, 0.6f);
        return true;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation plans paths through the air. Doors are passable but never opened.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
        // Flies, so falling is never tracked.
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // The follow goal is active only while an owner UUID is set, so an ownerless angel never
        // tries to follow anyone.
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.0, 14.0F, 5.0F, 32.0F,
                () -> getOwnerUUID() != null));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Target goals are tried in priority order: defend owner, then assist owner, then
        // retaliate, then auto-target mobs chosen by AllyUtil.autoTarget. The 10 is the vanilla
        // random interval between scans of that last goal.
        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        if (level() instanceof ServerLevel server) {
            // Sparks appear at 60% of the target's height, roughly its chest.
            server.sendParticles(ModParticles.HOLY_SPARK.get(),
                    target.getX(), target.getY() + target.getBbHeight() * 0.6, target.getZ(),
                    8, 0.3, 0.4, 0.3, 0.05);
        }
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only draw gaze particles, on about one tick in three; all logic below runs on
        // the server.
        if (level().isClientSide) {
            if (watching() && random.nextInt(3) == 0) {
                level().addParticle(ParticleTypes.END_ROD,
                        getRandomX(1.2), getY() + random.nextDouble() * 0.4, getRandomZ(1.2),
                        0, 0.03, 0);
            }
            return;
        }
        if (!(level() instanceof ServerLevel server)) return;

        // Watching opens while he holds still.
        Vec3 pos = position();
        // He counts as moved if his position changed by more than 0.01 blocks since the last tick,
        // or his horizontal speed exceeds 0.01 blocks per tick. Hovering drift below those limits
        // still counts as still.
        boolean moved = lastPos == null || pos.distanceToSqr(lastPos) > 1.0e-4
                || getDeltaMovement().horizontalDistanceSqr() > 1.0e-4;
        lastPos = pos;
        stillTicks = moved ? 0 : stillTicks + 1;
        // After 20 unmoving ticks stillTicks reaches 20 and the gaze opens. A single moved tick
        // closes it and restarts the count.
        boolean active = stillTicks >= STILL_TICKS;
        if (active != watching()) {
            entityData.set(DATA_WATCHING, active);
            if (active) {
                playSound(SoundEvents.BEACON_POWER_SELECT, 0.8f, 1.4f);
            }
        }
        // The gaze pulses once a second, on tick counts divisible by 20.
        if (active && tickCount % 20 == 0) {
            watch(server);
        }

        // Re-equip the scepter and shield once a second.
        if (tickCount % 20 == 0) {
            holdGear();
        }
        if (bashCooldown > 0) {
            bashCooldown--;
        }
        if (rayCooldown > 0) {
            rayCooldown--;
        }
        if (barrierCooldown > 0) {
            barrierCooldown--;
        }
        if (purifyCooldown > 0) {
            purifyCooldown--;
        }

        LivingEntity t = getTarget();
        if (t != null && t.isAlive()) {
            getLookControl().setLookAt(t, 30, 30);
            // Bash takes priority: when the target is within 3.2 blocks the ray is skipped that
            // tick, even if it is ready.
            if (bashCooldown <= 0 && distanceToSqr(t) < BASH_RANGE * BASH_RANGE) {
                bashCooldown = BASH_COOLDOWN;
                swing(InteractionHand.MAIN_HAND);
                doHurtTarget(t);
            } else if (rayCooldown <= 0 && distanceToSqr(t) < SPELL_RANGE * SPELL_RANGE && hasLineOfSight(t)) {
                rayCooldown = RAY_COOLDOWN;
                holyRay(server, t);
            }
            // The barrier fires whenever any live target exists and the cooldown is up, however
            // far away the target is.
            if (barrierCooldown <= 0) {
                barrierCooldown = BARRIER_COOLDOWN;
                lightBarrier(server);
            }
        }
        // Retry soon when nobody needed cleansing; wait the full cooldown after a cleanse.
        if (purifyCooldown <= 0) {
            purifyCooldown = 40;
            if (purify(server)) {
                purifyCooldown = PURIFY_COOLDOWN;
            }
        }

        // The pre-decrement means a positive count ends exactly on the tick it reaches zero, so
        // DURATION 2400 gives 2400 ticks of life.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            server.sendParticles(ModParticles.HOLY_SPARK.get(),
                    getX(), getY() + 1.5, getZ(),
                    40, 0.6, 1.2, 0.6, 0.05);
            playSound(SoundEvents.BEACON_DEACTIVATE, 1, 1);
            discard();
        }
    }

    /** The holy ray: a holy projectile aimed at the target's center. */
    private void holyRay(ServerLevel server, LivingEntity t) {
        Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
        // Damage is 1.5 times the attack damage attribute, so 6 with the base of 4. The target is
        // also passed to the projectile along with the direction.
        SpellProjectile.shoot(this, SpellProjectile.Kind.HOLY,
                (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 1.5f, dir, 1.3f, t);
        swing(InteractionHand.MAIN_HAND);
        playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1, 1.6f);
    }

    /** Light barrier: absorption for himself and the allies in sight. */
    private void lightBarrier(ServerLevel server) {
        for (LivingEntity a : alliesInSight(12.0)) {
            // Absorption amplifier 1 (level II) for 200 ticks, or 10 seconds, is given to each
            // ally in sight within 12 blocks, him included.
            a.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 200, 1), this);
            server.sendParticles(ModParticles.HOLY_SPARK.get(),
                    a.getX(), a.getY() + a.getBbHeight() * 0.6, a.getZ(), 10, 0.4, 0.5, 0.4, 0.02);
        }
        swing(InteractionHand.MAIN_HAND);
        SpellFx.circle(server, position(), Spell.School.DIVINE, 4.0f, 36);
        playSound(SoundEvents.BEACON_POWER_SELECT, 1, 1.2f);
    }

    /** Purify: strip harmful effects from every afflicted ally in sight; true if any was cleansed. */
    private boolean purify(ServerLevel server) {
        boolean any = false;
        for (LivingEntity a : alliesInSight(12.0)) {
            // Only effects in the HARMFUL category count. An ally with only beneficial or neutral
            // effects is skipped and leaves nothing to cleanse.
            boolean afflicted = a.getActiveEffects().stream()
                    .anyMatch(e -> e.getEffect().value().getCategory()
                            == MobEffectCategory.HARMFUL);
            if (!afflicted) {
                continue;
            }
            SpellHelper.cleanseNegative(a);
            server.sendParticles(ParticleTypes.END_ROD,
                    a.getX(), a.getY() + a.getBbHeight() * 0.6, a.getZ(), 12, 0.3, 0.5, 0.3, 0.03);
            any = true;
        }
        // The swing and sound play once per cast, and only if at least one ally was cleansed.
        if (any) {
            swing(InteractionHand.MAIN_HAND);
            playSound(SoundEvents.AMETHYST_BLOCK_RESONATE, 1, 1.4f);
        }
        return any;
    }

    private List<LivingEntity> alliesInSight(double radius) {
        // The box query is a coarse filter. The squared-distance test trims it to a true sphere,
        // and he himself is always included without a sight check.
        return level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(radius),
                e -> e.isAlive() && (e == this || AllyUtil.isAlly(this, e))
                        && e.distanceToSqr(this) <= radius * radius
                        && (e == this || hasLineOfSight(e)));
    }

    /**
     * The gaze: grants resistance to himself and the allies around him, with
     * a particle line to each ally every other pulse. Only allies in
     * unobstructed sight of the Prince receive it (walls break the gaze).
     * Runs every second so the buff reads as a steady aura.
     */
    private void watch(ServerLevel server) {
        // Unlike alliesInSight, sight is tested inside the loop. Here the radius is WATCH_RADIUS,
        // 16.
        List<LivingEntity> nearby = level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(WATCH_RADIUS),
                e -> e.isAlive() && (e == this || AllyUtil.isAlly(this, e))
                        && e.distanceToSqr(this) <= WATCH_RADIUS * WATCH_RADIUS);
        for (LivingEntity a : nearby) {
            if (a != this && !hasLineOfSight(a)) {
                continue;
            }
            // Resistance amplifier 1 (level II) lasts 50 ticks but is renewed every 20. It stays
            // unbroken while the gaze is open and lapses about 1.5 s after it closes. The ambient
            // and visible flags are both set.
            a.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 50, 1, true, true), this);
            // watch runs only on multiples of 20, so this test passes on every other pulse: one
            // line per ally every 2 seconds.
            if (a != this && tickCount % 40 == 0) {
                SpellHelper.particleLine(server,
                        ParticleTypes.END_ROD,
                        getEyePosition(), a.getBoundingBox().getCenter(), 1.2);
            }
        }
        SpellHelper.particleRing(server,
                ModParticles.HOLY_SPARK.get(),
                position().add(0, 0.1, 0), 1.6, 20);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits from sources AllyUtil.shielded protects against are ignored, unless the damage type
        // bypasses invulnerability.
        if (source.getEntity() != null
                && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
        // High-tier casting multiplies the damage he takes.
        if (!level().isClientSide && SpellHelper.castingTier() >= HIGH_TIER) {
            amount *= HIGH_MAGIC_TAKEN;
        }
        boolean hit = super.hurt(source, amount);
        if (hit) {
            // A landed hit closes the gaze. On the next unmoving tick stillTicks becomes 1, so 20
            // more still ticks are needed to reopen it.
            stillTicks = 0;
        }
        return hit;
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // AllyUtil.isAlly is checked first, so an ally is refused before vanilla rules are
        // consulted.
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // An angel spawned without an owner gets lifeTicks 0, which tick treats as no expiry, and
        // is kept persistent.
        if (ownerId == null) {
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // Recording dead before super.die means a repeated die call won't roll the drops a second
        // time.
        boolean wasDead = dead;
        super.die(source);
        if (wasDead || !(level() instanceof ServerLevel server)
                || !server.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) return;
        // Drops only when a living killer other than himself and not an ally struck the blow.
        // Environmental or ownerless damage gives nothing.
        if (!(source.getEntity() instanceof LivingEntity killer) || killer == this
                || AllyUtil.isAlly(this, killer)) return;
        // The angel's pieces, at fixed odds.
        if (random.nextFloat() < SHIELD_DROP_CHANCE) {
            spawnAtLocation(new ItemStack(ModItems.OBSERVATION_SHIELD.get()));
        }
        if (random.nextFloat() < MACE_DROP_CHANCE) {
            spawnAtLocation(new ItemStack(ModItems.OBSERVATION_SCEPTER.get()));
        }
        if (random.nextFloat() < ARMOR_DROP_CHANCE) {
            // The piece is chosen uniformly, so each specific piece drops 5% × 1/4 = 1.25% of the
            // time.
            ArmorItem.Type[] pieces = {
                    ArmorItem.Type.HELMET,
                    ArmorItem.Type.CHESTPLATE,
                    ArmorItem.Type.LEGGINGS,
                    ArmorItem.Type.BOOTS };
            spawnAtLocation(new ItemStack(ModItems.armor(
                    ArmorSet.OBSERVATION,
                    pieces[random.nextInt(pieces.length)])));
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        // Turns off the normal loot table drops, leaving the rolls in die as his only loot.
        return false;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.IRON_GOLEM_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEACON_DEACTIVATE;
    }

    @Override
    public float getVoicePitch() {
        return 1.1f;
    }

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        // A null owner turns off the follow goal and, on save, leaves out the Owner key.
        this.ownerId = uuid;
    }

    /**
     * Zero or a negative value disables expiry, since tick counts down only from positive values.
     */
    public void setLifeTicks(int ticks) {
        this.lifeTicks = ticks;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The owner key is written only when an owner exists; the lifetime is always written.
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // A missing LifeTicks key gives a full DURATION, but a saved 0 stays 0, so an ownerless
        // angel stays without a time limit after reload.
        this.lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : DURATION;
    }
}
