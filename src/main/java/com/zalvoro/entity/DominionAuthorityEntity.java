/*
 * A flying summon bound to an owner's UUID hovers near its target, fires holy bolts and
 * periodically smites an area with holy damage, and leaves once its lifetime runs out or its owner
 * is out of range. summon places it beside a player and sets the owner. The server tick counts
 * down the smite, bolt and amplification timers and the lifetime, and checks the leash every 10
 * ticks. CastGoal and KeepDistanceGoal act on those timers and the current target, and CastGoal
 * may break the synced tablet flag, which opens an amplification window and zeroes the smite
 * cooldown. The static damage listener and the hurt, ally and death overrides decide what it can
 * hit and what it leaves behind, and the save methods persist the owner, lifetime, tablet and
 * amplification.
 */
package com.zalvoro.entity;

import com.zalvoro.combat.DivineJudgment;
import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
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
import net.minecraft.tags.DamageTypeTags;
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
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Dominion Authority — a flying holy summon bound to its owner for a limited time.
 * Wields the Dominion Trident, fires homing Holy Bolts and casts Holy Smite AoE on its target.
 * Breaking its tablet amplifies its smites for a while.
 */
public class DominionAuthorityEntity extends PathfinderMob implements IOwnedMinion {

    public static final int LEVEL = 40;
    /**
     * Lifetime in ticks: the starting value of lifeTicks and the fallback when a save lacks
     * LifeTicks.
     */
    public static final int DURATION = 6000;    // 5 minutes
    /**
     * Leash range in blocks, compared squared (2304) against the owner's distance in ownerHere.
     */
    public static final double LEASH = 48.0;

    /**
     * Base smite values; with EVIL_MULTIPLIER, the second damage figure passed to
     * ElementalDamage.deal is 22 × 2.5 = 55.
     */
    public static final float SMITE_DAMAGE = 22.0F;
    public static final float SMITE_RADIUS = 4.0F;
    public static final float EVIL_MULTIPLIER = 2.5F;
    /**
     * 160 ticks between smites; SMITE_TIER is opened through SpellHelper.beginTier around each
     * smite.
     */
    private static final int SMITE_COOLDOWN = 8 * 20;
    private static final int SMITE_TIER = 7;

    /** Ticks of amplified smites after the tablet breaks. */
    public static final int AMPLIFIED_TICKS = 30 * 20;
    /**
     * While amplified, smite damage is multiplied and the radius widened: 22 × 1.6 = 35.2 damage
     * over 4 + 2 = 6 blocks.
     */
    public static final float AMPLIFIED_DAMAGE = 1.6F;
    public static final float AMPLIFIED_RADIUS = 2.0F;

    /**
     * A bolt every 40 ticks for 5 damage; CAST_RANGE bounds CastGoal (compared squared, 784), and
     * KEEP_DISTANCE is the horizontal standoff KeepDistanceGoal aims for.
     */
    private static final int BOLT_COOLDOWN = 2 * 20;
    private static final float BOLT_DAMAGE = 5.0F;
    private static final double CAST_RANGE = 28.0;
    private static final double KEEP_DISTANCE = 11.0;

    /** Targets this many levels above the authority have its damage nullified. */
    public static final int HIGH_LEVEL_GAP = 30;

    /**
     * Compared against random.nextFloat in die, so a qualifying kill drops the trident 5% of the
     * time.
     */
    public static final float TRIDENT_DROP_CHANCE = 0.05F;

    /**
     * Synced so clients see the tablet state; it starts true in defineSynchedData and is cleared
     * only by breakTablet or by loading a false Tablet tag.
     */
    private static final EntityDataAccessor<Boolean> TABLET =
            SynchedEntityData.defineId(DominionAuthorityEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Null for ownerless spawns, which skips the leash check in tick.
     */
    @Nullable private UUID ownerId;

    /**
     * Counts down once per server tick while positive; 0 means the authority never expires.
     */
    private int lifeTicks = DURATION;
    /**
     * These delay the first smite by 30 ticks and the first bolt by 20; neither cooldown is saved,
     * so both restart at these values after a reload.
     */
    private int smiteCooldown = 30;
    private int boltCooldown = 20;
    /**
     * Remaining ticks of amplified smites, saved as Amplified.
     */
    private int amplifiedTicks;
    /**
     * Game time of the last level-gap notice; starting at 0, the first notice needs game time
     * above 200.
     */
    private long lastNullifiedNotice;

    /**
     * Sets the remaining lifetime; 0 or below turns expiry off, since tick only counts down a
     * positive value.
     */
    public void setLifeTicks(int ticks) {
        lifeTicks = ticks;
    }

    public DominionAuthorityEntity(EntityType<? extends DominionAuthorityEntity> type, Level level) {
        // No experience on death; the flying move control turns at most 20 degrees and hovers in
        // place. Equipping the trident here means every instance, summoned or loaded, starts
        // holding it.
        super(type, level);
        this.xpReward = 0;
        this.moveControl = new FlyingMoveControl(this, 20, true);
        HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.DOMINION_TRIDENT.get());
        HeldWeapons.neutralize(this, WeaponDef.DOMINION_TRIDENT, false);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.ATTACK_DAMAGE, 3.0)
                .add(Attributes.ARMOR, 0.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.FLYING_SPEED, 0.50)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(TABLET, true);
    }

    /** Synced: whether the tablet is still intact. */
    public boolean hasTablet() {
        return entityData.get(TABLET);
    }

    /** @return this player's current authority, or null. */
    @Nullable
    public static DominionAuthorityEntity of(ServerPlayer p) {
        // Searches the owner's bounding box grown by 64 blocks for a living authority whose owner
        // UUID matches, returning the first match in list order, or null if none is inside that
        // box.
        for (DominionAuthorityEntity d : p.serverLevel().getEntitiesOfClass(DominionAuthorityEntity.class,
                p.getBoundingBox().inflate(64), e -> e.isAlive() && p.getUUID().equals(e.getOwnerUUID()))) {
            return d;
        }
        return null;
    }

    public static boolean summon(ServerPlayer p) {
        ServerLevel level = p.serverLevel();
        DominionAuthorityEntity d = ModEntities.DOMINION_AUTHORITY.get().create(level);
        if (d == null) return false;
        // try a spot near the summoner, then just above them; falls back to the summoner's position
        // if every spot is blocked
        double yaw = Math.toRadians(p.getYRot());
        // Candidates in order: three blocks ahead of the player's facing and 1.5 up, one block
        // above the player, then the player's own position, which is also the default.
        Vec3[] spots = {
                new Vec3(p.getX() - Math.sin(yaw) * 3.0, p.getY() + 1.5, p.getZ() + Math.cos(yaw) * 3.0),
                new Vec3(p.getX(), p.getY() + 1.0, p.getZ()),
                p.position()};
        Vec3 at = spots[spots.length - 1];
        // Each spot is tested by moving the entity there first, because noCollision checks the
        // bounding box at its current position.
        for (Vec3 s : spots) {
            d.moveTo(s.x, s.y, s.z, p.getYRot() + 180, 0);
            if (level.noCollision(d, d.getBoundingBox())) {
                at = s;
                break;
            }
        }
        // Moves again because the loop may have left the entity at a later, blocked spot; yaw plus
        // 180 faces it back toward the summoner.
        d.moveTo(at.x, at.y, at.z, p.getYRot() + 180, 0);
        d.setYHeadRot(p.getYRot() + 180);
        d.setOwnerUUID(p.getUUID());
        // Health is set after leveling and empowering so it starts at whatever maximum those calls
        // leave; lifeTicks is not touched, so the lifetime is DURATION.
        com.zalvoro.rpg.MobLevelEvents.assignSummon(d, 40);
        ClassSummons.empower(p, d, false, false);
        d.setHealth(d.getMaxHealth());
        d.setPersistenceRequired();
        level.addFreshEntity(d);
        com.zalvoro.combat.DivineJudgment.pillar(level, at.add(0, -1.5, 0), 3.0F, false);
        level.sendParticles(com.zalvoro.registry.ModParticles.HOLY_SPARK.get(), at.x, at.y + 1.5, at.z,
                60, 1.0, 1.6, 1.0, 0.08);
        level.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD, at.x, at.y + 1.5, at.z,
                40, 1.4, 1.8, 1.4, 0.05);
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.8F);
        level.playSound(null, p.getX(), p.getY(), p.getZ(),
                net.minecraft.sounds.SoundEvents.AMETHYST_BLOCK_RESONATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2F, 0.6F);
        return true;
    }

    @Override
    protected PathNavigation createNavigation(Level level) {
        // Flying navigation that can path through water and doorways but cannot open doors.
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        // It flies, so falls never deal damage.
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {}

    @Override
    protected void registerGoals() {
        // CastGoal claims only LOOK and KeepDistanceGoal only MOVE, so both run at once; the
        // random flying goal at 7 also needs MOVE and yields while a target keeps KeepDistanceGoal
        // active.
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new CastGoal());
        goalSelector.addGoal(2, new KeepDistanceGoal());
        goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.0, 12, 5, 32, () -> getOwnerUUID() != null));
        goalSelector.addGoal(7, new WaterAvoidingRandomFlyingGoal(this, 0.7));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10.0F));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        // Targets are chosen in order: defend the owner, assist the owner, retaliate, then the
        // nearest Mob that AllyUtil.autoTarget accepts, checked at random interval 10 and
        // requiring sight.
        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> AllyUtil.autoTarget(this, e)));
    }

    /** Faces the target; smites when off cooldown, otherwise fires holy bolts. */
    private final class CastGoal extends Goal {
        CastGoal() {
            setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            // In range means within 28 blocks, compared squared to avoid a square root.
            return t != null && t.isAlive() && distanceToSqr(t) < CAST_RANGE * CAST_RANGE;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Runs every tick so cooldown checks land on the exact tick they reach zero.
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t == null) return;
            getLookControl().setLookAt(t, 30, 30);
            // Without line of sight it keeps looking but neither breaks the tablet nor attacks.
            if (!hasLineOfSight(t)) return;
            // The tablet check comes first because breakTablet zeroes smiteCooldown and sets
            // amplifiedTicks, so the smite below fires amplified on the same tick.
            if (hasTablet() && shouldBreakTablet(t)) breakTablet();
            if (smiteCooldown <= 0) {
                holySmite(t.position());
                smiteCooldown = SMITE_COOLDOWN;
                // After a smite the next bolt waits at least 20 ticks; a longer remaining bolt
                // cooldown is kept.
                boltCooldown = Math.max(boltCooldown, 20);
            } else if (boltCooldown <= 0) {
                boltCooldown = BOLT_COOLDOWN;
                // Aims from the eye to the center of the target's box and passes the target on to
                // the projectile.
                Vec3 dir = t.getBoundingBox().getCenter().subtract(getEyePosition());
                SpellProjectile.shoot(DominionAuthorityEntity.this, SpellProjectile.Kind.HOLY, BOLT_DAMAGE, dir, 1.3F, t);
                swing(InteractionHand.MAIN_HAND);
                playSound(SoundEvents.AMETHYST_BLOCK_CHIME, 1.0F, 1.6F);
            }
        }
    }

    /** Hovers at a fixed distance away from and above the target. */
    private final class KeepDistanceGoal extends Goal {
        /**
         * Ticks left until the wanted position is recomputed.
         */
        private int repath;

        KeepDistanceGoal() {
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            LivingEntity t = getTarget();
            return t != null && t.isAlive();
        }

        @Override
        public void start() {
            // Reset to 0 so the pre-decrement on the first tick gives -1 and a position is
            // computed at once; after that, every 10 ticks.
            repath = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            LivingEntity t = getTarget();
            if (t == null || --repath > 0) return;
            repath = 10;
            Vec3 away = position().subtract(t.position());
            Vec3 flat = new Vec3(away.x, 0, away.z);
            // Horizontal unit vector from the target to the authority; when it is nearly straight
            // above (squared length below 1.0E-4), normalizing would be meaningless, so +X is
            // used.
            flat = flat.lengthSqr() < 1.0E-4 ? new Vec3(1, 0, 0) : flat.normalize();
            // Example: authority at (5, 70, 0), target at (0, 64, 0): flat is (1, 0, 0), so the
            // wanted point is (11, 68.5, 0).
            Vec3 want = t.position().add(flat.scale(KEEP_DISTANCE)).add(0, 4.5, 0);
            getMoveControl().setWantedPosition(want.x, want.y, want.z, 1.0);
        }
    }

    /** Breaks the tablet below half health, against strong or boss targets, or when foes crowd in. */
    private boolean shouldBreakTablet(LivingEntity target) {
        // Conditions are checked in order and the first true one breaks the tablet; with 20 max
        // health, this one trips below 10.
        if (getHealth() < getMaxHealth() * 0.5F) return true;
        if (com.zalvoro.rpg.Passives.level(target) >= 40
                || com.zalvoro.rpg.MobLevelEvents.isBoss(target)
                || com.zalvoro.rpg.MobLevelEvents.isMiniBoss(target)) return true;
        // Crowding means four or more foes, as SpellHelper.foesAround reports them, within 10
        // blocks of the target.
        return SpellHelper.foesAround(this, target.position(), 10.0).size() >= 4;
    }

    private void breakTablet() {
        // Nothing sets the flag back during play, so the tablet breaks at most once per authority.
        entityData.set(TABLET, false);
        amplifiedTicks = AMPLIFIED_TICKS;
        smiteCooldown = 0; // smite right away
        if (level() instanceof ServerLevel server) {
            // Effects burst at 55% of the body height, around where the held tablet sits.
            Vec3 hand = position().add(0, getBbHeight() * 0.55, 0);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    hand.x, hand.y, hand.z, 50, 0.8, 0.8, 0.8, 0.12);
            server.sendParticles(com.zalvoro.registry.ModParticles.HOLY_SPARK.get(),
                    hand.x, hand.y, hand.z, 40, 0.6, 0.6, 0.6, 0.10);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.FLASH,
                    hand.x, hand.y, hand.z, 1, 0, 0, 0, 0);
            com.zalvoro.magic.SpellFx.circle(server, position(),
                    com.zalvoro.magic.Spell.School.DIVINE, 3.0F, 30);
        }
        playSound(SoundEvents.GLASS_BREAK, 1.5F, 0.7F);
        playSound(SoundEvents.BEACON_POWER_SELECT, 1.5F, 0.6F);
        if (getOwnerPlayer() instanceof ServerPlayer owner) {
            owner.displayClientMessage(Component.translatable("message.zalvoro.dominion_tablet")
                    .withStyle(ChatFormatting.GOLD), true);
        }
    }

    private void holySmite(Vec3 center) {
        if (!(level() instanceof ServerLevel server)) return;
        // Amplification holds while amplifiedTicks is positive: 22 damage over 4 blocks normally,
        // 35.2 over 6 when amplified, with evil figures of 55 and 88.
        boolean amplified = amplifiedTicks > 0;
        float radius = SMITE_RADIUS + (amplified ? AMPLIFIED_RADIUS : 0.0F);
        float damage = SMITE_DAMAGE * (amplified ? AMPLIFIED_DAMAGE : 1.0F);
        // The finally block ends the tier even if dealing damage throws, so the tier never stays
        // open.
        SpellHelper.beginTier(SMITE_TIER);
        try {
            for (LivingEntity e : SpellHelper.foesAround(this, center, radius)) {
                ElementalDamage.deal(this, e, Element.HOLY, damage, damage * EVIL_MULTIPLIER);
            }
        } finally {
            SpellHelper.endTier();
        }
        DivineJudgment.pillar(server, center, radius, true);
        swing(InteractionHand.MAIN_HAND);
        playSound(SoundEvents.BEACON_ACTIVATE, 1.4F, 1.6F);
    }

    @Override
    public void tick() {
        super.tick();
        // Clients only spawn particles; timers, leash and lifetime run on the server alone.
        if (level().isClientSide) {
            // a silver wing flutters at the flank now and then — client-safe particles only
            if (random.nextInt(4) == 0) {
                // On one tick in four, a particle appears 0.6 behind the body, 0.8 to 3.0 blocks
                // out to a random side and 1.6 to 3.2 up, drifting slowly down.
                double yaw = Math.toRadians(yBodyRot);
                double side = random.nextBoolean() ? 1 : -1;
                double reach = 0.8 + random.nextDouble() * 2.2;
                double bx = getX() + Math.sin(yaw) * 0.6 + Math.cos(yaw) * side * reach;
                double bz = getZ() - Math.cos(yaw) * 0.6 + Math.sin(yaw) * side * reach;
                level().addParticle(ParticleTypes.END_ROD, bx, getY() + 1.6 + random.nextDouble() * 1.6, bz,
                        0, -0.03, 0);
            }
            return;
        }
        // Re-equips the trident once a second in case it was removed.
        if (tickCount % 20 == 0) {
            // keep the trident in hand
            HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.DOMINION_TRIDENT.get());
        }

        // Cooldowns stop at 0, and CastGoal reads 0 or below as ready.
        if (smiteCooldown > 0) smiteCooldown--;
        if (boltCooldown > 0) boltCooldown--;
        if (amplifiedTicks > 0) amplifiedTicks--;

        // the leash: vanish once the owner is gone or too far away
        if (tickCount % 10 == 0 && ownerId != null && !ownerHere()) {
            vanish();
            return;
        }
        // The pre-decrement means a lifetime of 6000 vanishes on the 6000th server tick; a
        // lifetime of 0 never reaches this.
        if (lifeTicks > 0 && --lifeTicks == 0) vanish();
    }

    /** Same server, same dimension, within the leash range. */
    private boolean ownerHere() {
        // On a client the owner always counts as present.
        if (!(level() instanceof ServerLevel server)) return true;
        // The owner is looked up by UUID across the server; offline, dead or in another level all
        // count as absent.
        ServerPlayer owner = server.getServer().getPlayerList().getPlayer(ownerId);
        if (owner == null || !owner.isAlive() || owner.level() != level()) return false;
        // beyond the leash range the owner is told why, and the authority leaves
        if (distanceToSqr(owner) > LEASH * LEASH) {
            owner.displayClientMessage(Component.translatable("message.zalvoro.dominion_too_far")
                    .withStyle(ChatFormatting.GRAY), true);
            return false;
        }
        return true;
    }

    /** Quiet departure — a final radiant bloom, never death (nothing dropped, nothing owed). */
    private void vanish() {
        // discard rather than die, so no death drop, death sound or die logic runs.
        if (level() instanceof ServerLevel server) {
            server.sendParticles(com.zalvoro.registry.ModParticles.HOLY_SPARK.get(),
                    getX(), getY() + 1.8, getZ(), 40, 0.8, 1.2, 0.8, 0.06);
            server.sendParticles(net.minecraft.core.particles.ParticleTypes.END_ROD,
                    getX(), getY() + 1.8, getZ(), 30, 1.0, 1.4, 1.0, 0.04);
        }
        playSound(SoundEvents.BEACON_DEACTIVATE, 1.2F, 0.9F);
        discard();
    }

    /**
     * Damage from the authority is cancelled against holy-immune targets and targets
     * {@link #HIGH_LEVEL_GAP} or more levels above it.
     */
    @SubscribeEvent
    public static void onIncomingDamage(LivingIncomingDamageEvent event) {
        // A static listener, so it sees all incoming damage and acts only when the source entity
        // is an authority.
        if (!(event.getSource().getEntity() instanceof DominionAuthorityEntity d)) return;
        LivingEntity t = event.getEntity();
        // Example: if Passives.level gives the authority 40, any target at 70 or above is too
        // strong.
        boolean tooStrong = com.zalvoro.rpg.Passives.level(t)
                >= com.zalvoro.rpg.Passives.level(d) + HIGH_LEVEL_GAP;
        // Damage passes unchanged unless the target is too strong or immune to holy damage.
        if (!tooStrong && !SpellHelper.immuneToHoly(t)) return;
        event.setCanceled(true);
        if (t.level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.ENCHANTED_HIT, t.getX(), t.getY(0.6), t.getZ(), 10, 0.4, 0.5, 0.4, 0.1);
            // tell the owner why the hit was nullified, at most every 200 ticks
            long now = server.getGameTime();
            // Only the level gap produces a notice, not holy immunity, and each authority notifies
            // at most once per 200 game ticks.
            if (tooStrong && now - d.lastNullifiedNotice > 200L
                    && d.getOwnerPlayer() instanceof ServerPlayer owner) {
                d.lastNullifiedNotice = now;
                owner.displayClientMessage(Component.translatable(
                        "message.zalvoro.dominion_nullified", t.getDisplayName())
                        .withStyle(ChatFormatting.GRAY), true);
            }
        }
    }

    // === construct-shared behavior ===

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Hits from an attacker that AllyUtil.shielded reports are dropped unless the damage
        // bypasses invulnerability; damage with no source entity always goes through.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        return super.hurt(source, amount);
    }

    @Override
    public boolean isAlliedTo(Entity other) {
        // Allied if vanilla team rules say so or if AllyUtil counts the other entity as an ally.
        return super.isAlliedTo(other) || AllyUtil.isAlly(this, other);
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Allies are rejected before the vanilla attack checks.
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                         MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // An authority that reaches this without an owner gets lifetime 0 and persistence, so it
        // never expires and has no leash; summon sets the owner before adding the entity.
        if (ownerId == null) {
            lifeTicks = 0;
            setPersistenceRequired();
        }
        return super.finalizeSpawn(level, difficulty, spawnType, data);
    }

    @Override
    public boolean removeWhenFarAway(double distance) {
        // Never despawns for distance from players.
        return false;
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return false;
    }

    @Override
    public void die(DamageSource source) {
        // super.die sets dead, so recording it first lets only the first call to die roll for the
        // drop.
        boolean first = !dead;
        super.die(source);
        if (!first || !(level() instanceof ServerLevel server)) return;
        // Honors the doMobLoot game rule.
        if (!server.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) return;
        // the trident outlives its authority — rewarded for winning the duel
        if (source.getEntity() instanceof LivingEntity killer && !AllyUtil.isAlly(this, killer)
                && random.nextFloat() < TRIDENT_DROP_CHANCE) {
            spawnAtLocation(new ItemStack(ModItems.DOMINION_TRIDENT.get()));
        }
    }

    @Override
    protected boolean shouldDropLoot() {
        // Loot-table drops are off, so the trident rolled in die is the only drop.
        return false;
    }

    @Override
    @Nullable
    protected SoundEvent getAmbientSound() {
        return SoundEvents.AMETHYST_BLOCK_CHIME;
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.AMETHYST_BLOCK_HIT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        return SoundEvents.BEACON_DEACTIVATE;
    }

    @Override
    public float getVoicePitch() {
        return 0.9F;
    }

    // === IOwnedMinion ===

    @Nullable
    @Override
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
        // The owner is written only when present; the tablet state is read from the synced flag.
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("LifeTicks", lifeTicks);
        tag.putBoolean("Tablet", hasTablet());
        tag.putInt("Amplified", amplifiedTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // Missing keys load as: no owner, a full DURATION lifetime, tablet intact, and no
        // amplification (getInt returns 0).
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : DURATION;
        // A missing Tablet tag counts as intact, matching the synced default.
        entityData.set(TABLET, !tag.contains("Tablet") || tag.getBoolean("Tablet"));
        amplifiedTicks = tag.getInt("Amplified");
    }
}
