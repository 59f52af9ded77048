package com.zalvoro.entity;

import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.RpgArmorItem;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.monster.MonsterPrey;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.rpg.ClassEvents;

import java.util.EnumSet;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.TemptGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Wild and tamable beasts of several kinds (see {@link Kind}). Wild beasts hunt players
 * and prey; owned ones follow, stay or fight for their owner, and rideable kinds can be
 * mounted by the owner.
 */
public class BeastEntity extends PathfinderMob implements IOwnedMinion, MountCommands, MeleeHits.Striker {

    public enum Kind {
        //            health  dmg  armor speed  kb   wildLvl xp
        VENERABLE      ("forest_venerable", 80,   9, 6,   0.26, 0.80, 20, 15),
        GRIFFIN        ("griffin",          60,   8, 4,   0.30, 0.50, 30, 20),
        NAGA           ("naga",             40,   6, 3,   0.28, 0.20, 20, 10),
        BASILISK       ("basilisk",         150, 14, 10,  0.24, 1.00, 27, 60),
        ICE_DRAGON     ("ice_dragon",       320, 20, 16,  0.27, 1.00, 30, 150),
        SKELETON_DRAGON("skeleton_dragon",  200, 14, 10,  0.27, 0.80, 40, 100),
        BICORN         ("bicorn",           60,  8, 6,  0.34, 0.60, 30, 20),
        FENRIR         ("fenrir",           380, 26, 14,  0.40, 1.00, 78, 250),
        ITZAMNA        ("itzamna",          320, 18, 10,  0.40,  0.8, 75, 220),
        HYDRA ("hydra",260, 12, 12,  0.26, 1.00, 20, 60),
        SOUL_EATER ("soul_eater",240, 16, 10,  0.36, 0.90, 50, 180);

        public final String id;
        public final double health, damage, armor, speed, knockbackResistance;
        /** Level of a wild beast of this kind. */
        public final int wildLevel;
        /** Experience for killing a wild beast of this kind. */
        final int xp;

        Kind(String id, double health, double damage, double armor, double speed, double kb,
                int wildLevel, int xp) {
            this.id = id;
            this.health = health;
            this.damage = damage;
            this.armor = armor;
            this.speed = speed;
            this.knockbackResistance = kb;
            this.wildLevel = wildLevel;
            this.xp = xp;
        }

        /** Can fly, ridden or on its own. */
        public boolean flies() { return this == GRIFFIN || this == ICE_DRAGON || this == SKELETON_DRAGON; }

        /** Winged dragon — circles, dives to bite, lands, and breathes. */
        public boolean dragon() { return this == ICE_DRAGON || this == SKELETON_DRAGON; }

        /** Can be mounted by its owner. */
        public boolean rideable() { return flies() || this == BASILISK || this == BICORN
                || this == FENRIR || this == ITZAMNA || this == SOUL_EATER; }

        /** Ridden ground mounts that leap when the rider holds jump. */
        public boolean leaps() { return this == BICORN || this == FENRIR || this == ITZAMNA || this == SOUL_EATER; }
    }

    /** Damage type of the basilisk's petrifying gaze. */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType>
            PETRIFICATION = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DAMAGE_TYPE,
            com.zalvoro.ZalvoRo.id("petrification"));

    /** Ticks of frozen charge before the gaze releases. */
    public static final int GAZE_CHARGE = 40;
    /** Ticks between gazes. */
    public static final int GAZE_COOLDOWN = 200;
    /** Gaze stare range, blocks. */
    public static final double GAZE_RANGE = 24.0;

    // Ridden leaps: vertical launch, plus a forward throw scaled by forward input.
    /** Base vertical launch for the leap. */
    public static final double BICORN_JUMP = 0.8;
    public static final double BICORN_LEAP = 0.35;  // forward throw
    public static final double FENRIR_JUMP = 0.95;
    public static final double FENRIR_LEAP = 0.5;
    /** Fenrir's scent radius. */
    public static final double FENRIR_SCENT = 5.0;
    public static final double ITZAMNA_JUMP = 0.9;
    public static final double ITZAMNA_LEAP = 0.45;

    /** Itzamna's lightning: strike range and cooldown. */
    public static final double LIGHTNING_RANGE = 16.0;
    public static final int LIGHTNING_COOLDOWN = 80;   // 4s between strikes

    // Camouflage: a calm, slow-moving Itzamna turns invisible.
    public static final int CAMO_CALM = 40;            // 2s of calm before it vanishes
    public static final int CAMO_TICKS = 30;           // length of each invisibility refresh
    /** Share of attack damage dealt by the lightning. */
    public static final float LIGHTNING_SHARE = 0.7f;

    /** Damage type of Itzamna's lightning. */
    public static final net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType>
            BEAST_LIGHTNING = net.minecraft.resources.ResourceKey.create(
            net.minecraft.core.registries.Registries.DAMAGE_TYPE,
            com.zalvoro.ZalvoRo.id("beast_lightning"));

    /** Base ridden air speed. */
    public static final double FLY_SPEED = 1.2;

    /** Breath: duration, wind-up, cooldown, range and aim cone. */
    public static final int BREATH_TICKS = 70;
    public static final int BREATH_WINDUP = 15;
    public static final int BREATH_COOLDOWN = 160;
    public static final double BREATH_RANGE = 14.0;
    public static final double BREATH_COS = 0.88;   // aim cone half-angle, ~28 degrees

    /** Share of physical damage an ice dragon takes. */
    public static final float DRAGON_PHYSICAL = 0.35f;

    /** Breath damage taken off for each frost-dragon armor piece worn. */
    public static final float BREATH_WARD_PER_PIECE = 0.25f;

    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    private static final EntityDataAccessor<Integer> DATA_COMMAND =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_GAZING =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_BREATHING =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_FLYING =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.BOOLEAN);

    /*
     * Hydra: regenerates unless burning or recently burned, grows a head per day up to the
     * maximum, moves faster in water and mud, and may drop its head on death.
     */
    public static final int HYDRA_BASE_HEADS = 8, HYDRA_MAX_HEADS = 12;
    public static final int HYDRA_GROWTH_TICKS = 24000;   // one head per in-game day until full
    public static final int HYDRA_FIRE_LOCK = 200;        // regen pauses this long after taking fire
    public static final double HYDRA_BITE_RANGE = 4.5, HYDRA_SWIM_BONUS = 1.0;

    private static final EntityDataAccessor<Integer> DATA_HEADS =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.INT);

    private static final ResourceLocation HYDRA_SWIM =
            com.zalvoro.ZalvoRo.id("hydra_swim");

    private int hydraAge;   // accrues toward the next regrown head
    private int fireLock;   // regeneration suppressed while > 0

    private Kind kindCache;
    private int tameNeeded;
    private int tameFed;
    private int gazeCharge;
    private int gazeCooldown = 60;
    private int tailCooldown;
    private int vanishCooldown;
    private int breathTicks;
    private int breathCooldown = 60;
    /** Flight AI (dragons): where to go this tick — null means no flight goal. */
    @Nullable private Vec3 flightTarget;

    // ---- Winged combat (dragons): circle → dive-bite → land ----
    private static final int CIRCLE = 0, DIVE = 1, LAND = 2;
    /** Circle geometry: radius of the orbit and altitude above the foe/ground. */
    public static final double ORBIT_RADIUS = 11.0, ORBIT_HEIGHT = 7.0;
    private static final float ORBIT_SPEED = 0.04f;       // radians / tick
    /** Circling dwell before a dive, and a dive's give-up window. */
    public static final int CIRCLE_TICKS = 110, DIVE_TICKS = 60;
    /** Flight time after which the dragon may land near a grounded target. */
    public static final int FLIGHT_TICKS = 320;
    public static final int AIR_COOLDOWN = 240;
    private int flightPhase, phaseTicks, flightTicks, airCooldown = AIR_COOLDOWN;
    private float orbitAngle;
    private double flightSpeed = 0.5;
    /** Wing spread, eased open while airborne — read by the wing model. */
    public float wingOpen, wingOpenO;
    /** Attack / tail-sweep animation countdowns, set by entity events. */
    public int attackAnim, tailAnim;

    public static final float HYDRA_HEAD_DROP = 0.5f;  // chance a hydra drops its head on death
    private int leapCooldown;

    @Override
    protected void dropCustomDeathLoot(net.minecraft.server.level.ServerLevel level,
            net.minecraft.world.damagesource.DamageSource source, boolean byPlayer) {
        super.dropCustomDeathLoot(level, source, byPlayer);
        if (kind() == Kind.HYDRA && random.nextFloat() < HYDRA_HEAD_DROP)
            spawnAtLocation(new net.minecraft.world.item.ItemStack(
                    com.zalvoro.registry.ModFurniture.HYDRA_HEAD_ITEM.get()));
    }

    public BeastEntity(EntityType<? extends BeastEntity> type, Level level) {
        super(type, level);
        // No experience until finalizeSpawn sets it from the kind. Beasts created without
        // finalizeSpawn stay at 0 unless loaded from a save.
        this.xpReward = 0;
    }

    public static AttributeSupplier.Builder createAttributes(Kind kind) {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, kind.health)
                .add(Attributes.ATTACK_DAMAGE, kind.damage)
                .add(Attributes.ARMOR, kind.armor)
                .add(Attributes.MOVEMENT_SPEED, kind.speed)
                .add(Attributes.KNOCKBACK_RESISTANCE, kind.knockbackResistance)
                .add(Attributes.FOLLOW_RANGE,
                        (kind == Kind.BASILISK || kind == Kind.FENRIR || kind == Kind.ITZAMNA) ? 40.0
                                : (kind.dragon() ? 48.0 : 32.0))
                .add(Attributes.STEP_HEIGHT, kind == Kind.NAGA ? 1.0
                        : (kind.dragon() || kind == Kind.FENRIR || kind == Kind.ITZAMNA) ? 2.0 : 1.5)
                .add(Attributes.SAFE_FALL_DISTANCE, kind.flies() ? 256.0
                        : (kind == Kind.FENRIR || kind == Kind.ITZAMNA) ? 16.0
                        : (kind == Kind.BICORN || kind == Kind.SOUL_EATER) ? 10.0 : 6.0);
    }

    public Kind kind() {
        if (kindCache == null) {
            EntityType<?> type = getType();
            // The kind is resolved once from the entity type and cached. Any unmatched type falls
            // back to VENERABLE.
            kindCache = type == ModEntities.GRIFFIN.get() ? Kind.GRIFFIN
                    : type == ModEntities.NAGA.get() ? Kind.NAGA
                    : type == ModEntities.BASILISK.get() ? Kind.BASILISK
                    : type == ModEntities.ICE_DRAGON.get() ? Kind.ICE_DRAGON
                    : type == ModEntities.SKELETON_DRAGON.get() ? Kind.SKELETON_DRAGON
                    : type == ModEntities.BICORN.get() ? Kind.BICORN
                    : type == ModEntities.FENRIR.get() ? Kind.FENRIR
                    : type == ModEntities.ITZAMNA.get() ? Kind.ITZAMNA
                    : (type == ModEntities.HYDRA.get() ? Kind.HYDRA : (type == ModEntities.SOUL_EATER.get() ? Kind.SOUL_EATER : Kind.VENERABLE));
        }
        return kindCache;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_COMMAND, 0);
        builder.define(DATA_GAZING, false);
        builder.define(DATA_BREATHING, false);
        builder.define(DATA_FLYING, false);
        // DATA_CLIMBING is a static field, so it is assigned during class initialisation, before
        // any instance defines its data.
        builder.define(DATA_CLIMBING, false);
        // A new hydra starts with HYDRA_BASE_HEADS (8). Other kinds carry the value unused.
        builder.define(DATA_HEADS, HYDRA_BASE_HEADS);
    }

    // ---- owner / command plumbing ----

    @Override @Nullable public UUID getOwnerUUID() { return entityData.get(DATA_OWNER).orElse(null); }
    @Override public void setOwnerUUID(@Nullable UUID uuid) { entityData.set(DATA_OWNER, Optional.ofNullable(uuid)); }

    /** Wild means owned by nobody. */
    public boolean isWild() { return getOwnerUUID() == null; }

    public boolean isOwnedBy(@Nullable Entity entity) {
        return entity != null && entity.getUUID().equals(getOwnerUUID());
    }

    @Override public int getMountCommand() { return entityData.get(DATA_COMMAND); }
    @Override public void setMountCommand(int command) {
        // Commands are clamped to 0..2. Elsewhere 0 is used as follow, 1 as stay, and 2 is given
        // to rideable beasts on taming.
        entityData.set(DATA_COMMAND, Mth.clamp(command, 0, 2));
        // Ordering stay (1) clears the target and stops pathing. The stay goal and the owned
        // targeting filters keep it idle afterwards.
        if (command == 1) {
            getNavigation().stop();
            setTarget(null); // staying is a hard order
        }
    }
    @Override public boolean acceptsOrdersFrom(Player player) { return isOwnedBy(player); }

    /** Set up a just-summoned beast: owner, follow, and persistence. */
    public void setupSummon(ServerPlayer owner) {
        setOwnerUUID(owner.getUUID());
        setMountCommand(0);
        setPersistenceRequired();
    }

    public boolean isGazing() { return entityData.get(DATA_GAZING); }
    public boolean isBreathing() { return entityData.get(DATA_BREATHING); }
    public boolean isDragonFlying() { return entityData.get(DATA_FLYING); }
    private void setDragonFlying(boolean flying) {
        entityData.set(DATA_FLYING, flying);
        if (!flying) flightTarget = null;
    }

    /**
     * Binds a wild beast to the caster. Returns whether it was wild.
     */
    public boolean subjugate(ServerPlayer caster) {
        if (!isWild()) return false;
        setOwnerUUID(caster.getUUID());
        // Rideable kinds start on command 2, others on 0 (follow). Breath and targets are cleared
        // so the new owner is not attacked mid-breath.
        setMountCommand(kind().rideable() ? 2 : 0);
        setTarget(null);
        setLastHurtByMob(null);
        getNavigation().stop();
        breathTicks = 0;
        // The synched flag is cleared along with breathTicks so the client stops drawing breath
        // particles.
        entityData.set(DATA_BREATHING, false);
        setPersistenceRequired();
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.HEART, getX(), getY() + getBbHeight(), getZ(), 12,
                    getBbWidth() / 2, 0.5, getBbWidth() / 2, 0.1);
        }
        return true;
    }

    /** Hands a bound beast to a new owner. */
    public void transferTo(ServerPlayer newOwner) {
        setOwnerUUID(newOwner.getUUID());
        setMountCommand(kind().rideable() ? 2 : 0);
        setTarget(null);
        setLastHurtByMob(null);
        getNavigation().stop();
        breathTicks = 0;
        entityData.set(DATA_BREATHING, false);
        setPersistenceRequired();
    }

    // ---- ai ----

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        goalSelector.addGoal(1, new StayGoal());
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true) {
            @Override
            public boolean canUse() {
                // no melee while breathing or flying
                return breathTicks <= 0 && !BeastEntity.this.isDragonFlying() && super.canUse();
            }

            @Override
            public boolean canContinueToUse() {
                return breathTicks <= 0 && !BeastEntity.this.isDragonFlying() && super.canContinueToUse();
            }
        });
        if (kind() == Kind.GRIFFIN) {
            goalSelector.addGoal(3, new TemptGoal(this, 1.0, s -> s.is(Items.RABBIT_FOOT), false));
        }
        // Following is active only for owned beasts on command 0 that are not being ridden.
        goalSelector.addGoal(5, new FollowOwnerGoal(this, this, 1.1, 10, 4,
                28, () -> !isWild() && getMountCommand() == 0 && !playerRidden()));
        goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 10));
        goalSelector.addGoal(9, new RandomLookAroundGoal(this));

        targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // An owned beast picks targets on its own except while ordered to stay.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> !isWild() && getMountCommand() != 1 && AllyUtil.autoTarget(this, e)));

        // Wild aggression: basilisks hunt players and everything that isn't one of their own;
        // ice dragons hunt players.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> isWild() && kind() == Kind.BASILISK));
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> isWild() && kind() == Kind.BASILISK && isBasiliskPrey(e)));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> isWild() && kind() == Kind.ICE_DRAGON));
        // Wild kinds other than basilisk and ice dragon also hunt players. Soul eaters exclude the
        // players SoulEaterTraits spares.
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> isWild() && kind() != Kind.BASILISK && kind() != Kind.ICE_DRAGON && !(kind() == Kind.SOUL_EATER && SoulEaterTraits.spared(p))));   // other wild kinds; soul eaters spare some players
        targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
                e -> isWild() && kind() != Kind.BASILISK && MonsterPrey.isPrey(e) && !AllyUtil.isAlly(this, e)));   // other wild kinds hunt prey
    }

    /** Holds position while ordered to stay. */
    private final class StayGoal extends Goal {
        StayGoal() { setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.JUMP)); }

        @Override
        public boolean canUse() {
            // Staying is dropped in water, so the float goal can keep the beast from drowning.
            return !isWild() && getMountCommand() == 1 && !playerRidden() && !isInWater();
        }

        @Override
        public void start() { getNavigation().stop(); }
    }

    // ---- melee ----

    @Override
    protected AABB getAttackBoundingBox() {
        double reach = switch (kind()) {
            case VENERABLE -> 1.4;
            case GRIFFIN -> 1.1;
            case NAGA -> 0.9;
            case BASILISK -> 2.2;
            case ICE_DRAGON -> 3.2;
            case SKELETON_DRAGON -> 2.4;
            case BICORN -> 1.3;
            case FENRIR -> 2.6;
            case ITZAMNA -> 2.0;
            case HYDRA -> 3.0;
            case SOUL_EATER -> 1.4;
        };
        // Reach widens the attack box horizontally only.
        return getBoundingBox().inflate(reach, 0, reach);
    }

    @Override
    public void onMeleeHit(LivingEntity target) {
        // Event 4 starts the attack animation on clients. See handleEntityEvent.
        level().broadcastEntityEvent(this, (byte) 4);
        switch (kind()) {
            case VENERABLE -> {
                // sometimes follows up with a tail sweep
                if (tailCooldown <= 0 && random.nextFloat() < 0.35f) tailSweep();
            }
            case GRIFFIN -> target.knockback(0.6, getX() - target.getX(), getZ() - target.getZ());
            case NAGA -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 1), this);
            case BASILISK -> target.addEffect(new MobEffectInstance(MobEffects.POISON, 140, 2), this);
            case ICE_DRAGON -> {
                target.knockback(1.2, getX() - target.getX(), getZ() - target.getZ());
                target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 1), this);
            }
            case SKELETON_DRAGON -> {
                target.knockback(0.8, getX() - target.getX(), getZ() - target.getZ());
                if (!SpellHelper.isUndead(target))
                    target.addEffect(new MobEffectInstance(MobEffects.WITHER, 60, 0), this);
            }
            case BICORN -> {
                // striking horns: hard knockback plus an upward toss
                target.knockback(1.0, getX() - target.getX(), getZ() - target.getZ());
                target.push(0, 0.3, 0);
                // Marks the velocity change for syncing to the client so the toss is visible.
                target.hurtMarked = true;
            }
            case FENRIR -> {
                // dire-wolf jaws: hard knockback and bleeding
                target.knockback(1.4, getX() - target.getX(), getZ() - target.getZ());
                target.addEffect(new MobEffectInstance(com.zalvoro.registry.ModEffects.BLEEDING, 100, 1), this);
            }
            case ITZAMNA -> {
                // biting breaks camouflage
                target.knockback(0.8, getX() - target.getX(), getZ() - target.getZ());
                breakCamouflage();
            }
            case HYDRA -> {
                hydraBites(target);
            }
            case SOUL_EATER -> target.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 0), this);
        }
    }

    /**
     * Basilisk prey: anything alive that isn't a basilisk, an armor stand, a creative or
     * spectator player, or an ally.
     */
    private boolean isBasiliskPrey(LivingEntity entity) {
        if (entity == this || !entity.isAlive() || entity instanceof ArmorStand) return false;
        if (entity instanceof BeastEntity beast && beast.kind() == Kind.BASILISK) return false;
        if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        return !AllyUtil.isAlly(this, entity);
    }

    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        // basilisks are immune to poison, ice dragons to slowness
        if (kind() == Kind.BASILISK && effect.getEffect().equals(MobEffects.POISON)) return false;
        if (kind() == Kind.ICE_DRAGON && effect.getEffect().equals(MobEffects.MOVEMENT_SLOWDOWN)) return false;
        // skeleton dragon: poison, wither and regeneration don't take
        if (kind() == Kind.SKELETON_DRAGON && (effect.getEffect().equals(MobEffects.POISON)
                || effect.getEffect().equals(MobEffects.WITHER)
                || effect.getEffect().equals(MobEffects.REGENERATION))) return false;
        return super.canBeAffected(effect);
    }

    @Override
    public boolean canFreeze() { return kind() != Kind.ICE_DRAGON && super.canFreeze(); }

    /** Ownership-aware hostility check. */
    public boolean isFoe(LivingEntity entity) {
        if (entity == this || !entity.isAlive()) return false;
        if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        if (!isWild()) {
            if (AllyUtil.isAlly(this, entity)) return false;
            return entity instanceof Enemy || entity == getTarget()
                    || (entity instanceof Mob m && m.getTarget() != null
                    && AllyUtil.isAlly(this, m.getTarget()));
        }
        // Wild beasts of the same kind are never foes of each other.
        if (entity instanceof BeastEntity beast && beast.kind() == kind() && beast.isWild()) return false;
        // A wild beast's foes are only those fighting it or its target. Wild basilisks add all
        // basilisk prey.
        return entity == getTarget() || entity == getLastHurtByMob()
                || (entity instanceof Mob m && m.getTarget() == this)
                || (kind() == Kind.BASILISK && isBasiliskPrey(entity));
    }

    private void tailSweep() {
        if (!(level() instanceof ServerLevel server)) return;
        // The cooldown is set before checking for victims, so a sweep that hits nothing still
        // costs 60 ticks.
        tailCooldown = 60;
        level().broadcastEntityEvent(this, (byte) 60);
        // Sweep damage is 80% of attack damage. For example, a Venerable's 9 deals 7.2 to each foe
        // within 3.5 blocks.
        float sweep = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.8f;
        for (LivingEntity foe : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(3.5, 1.0, 3.5), this::isFoe)) {
            if (MeleeHits.special(this, () -> foe.hurt(damageSources().mobAttack(this), sweep))) {
                foe.knockback(1.2, getX() - foe.getX(), getZ() - foe.getZ());
            }
        }
        server.sendParticles(ParticleTypes.SWEEP_ATTACK, getX(), getY() + 0.8, getZ(),
                8, 2.0, 0.3, 2.0, 0);
        playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 1.5f, 0.6f);
    }

    private void vanish() {
        // Vanish costs 400 ticks of cooldown and grants 100 ticks of non-ambient invisibility,
        // which uncloak() leaves alone.
        vanishCooldown = 400;
        addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, 100, 0, false, false));
        if (level() instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.WITCH, getX(), getY() + 1.0, getZ(),
                    30, 0.5, 0.9, 0.5, 0.05);
        }
        playSound(SoundEvents.ILLUSIONER_MIRROR_MOVE, 1.0f, 0.8f);
    }

    // ---- per-species ticks ----

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        if (tailCooldown > 0) tailCooldown--;
        if (vanishCooldown > 0) vanishCooldown--;

        LivingEntity foe = getTarget();
        switch (kind()) {
            case VENERABLE -> {
                // 25 is 5 blocks squared. A sweep also fires at random, about once per 30 ticks
                // while a target is that close.
                if (foe != null && tailCooldown <= 0 && distanceToSqr(foe) < 25.0
                        && random.nextInt(30) == 0) {
                    tailSweep();
                }
            }
            case NAGA -> {
                // an owned naga turns invisible when it has a live target
                if (!isWild() && foe != null && foe.isAlive()
                        && vanishCooldown <= 0) {
                    vanish();
                }
            }
            case BASILISK -> tickGaze(foe);
            case ICE_DRAGON, SKELETON_DRAGON -> { tickBreath(foe); tickFlight(foe); }
            case ITZAMNA -> {
                if (foe != null && foe.isAlive() && distanceToSqr(foe) < LIGHTNING_RANGE * LIGHTNING_RANGE
                        && hasLineOfSight(foe))
                    strikeLightning(foe);
            }
            case HYDRA -> tickHydra();
            // other kinds have no per-tick ability here
            default -> { }
        }
    }

    // ---- dragon breath ----

    /**
     * Breath cycle: idle until a target is in range and line of sight, then wind up,
     * breathe for the duration, and cool down. A flying dragon breathes only while circling.
     */
    private void tickBreath(@Nullable LivingEntity foe) {
        if (breathCooldown > 0) breathCooldown--;
        if (breathTicks > 0) {
            // Navigation stays stopped every breathing tick. The melee goal is also blocked while
            // breathTicks > 0, so the dragon holds still and aims.
            getNavigation().stop();
            if (foe != null && foe.isAlive()) getLookControl().setLookAt(foe, 20f, 20f);
            // breathTicks counts down from BREATH_TICKS. Pulses fire at elapsed 15, 20, … 65,
            // which makes 11 pulses per breath after the 15-tick wind-up.
            int elapsed = BREATH_TICKS - breathTicks;
            // emission begins after the wind-up, one pulse every 5 ticks
            if (elapsed >= BREATH_WINDUP && elapsed % 5 == 0) breathe();
            // When the breath ends, the synched flag clears so the client particles stop, and the
            // cooldown restarts.
            if (--breathTicks <= 0) {
                entityData.set(DATA_BREATHING, false);
                breathCooldown = BREATH_COOLDOWN;
            }
            // While breathing, nothing else in this method runs, so a new breath cannot start
            // mid-breath.
            return;
        }
        // no breath while ridden, nor while diving or landing
        if (getControllingPassenger() != null || (isDragonFlying() && flightPhase != CIRCLE)) return;
        if (breathCooldown > 0 || foe == null || !foe.isAlive() || !hasLineOfSight(foe)) return;
        double dist = distanceTo(foe);
        // A breath starts only when the target is farther than 2.5 and nearer than 14 blocks.
        // Closer targets are left to melee.
        if (dist >= BREATH_RANGE || dist <= 2.5) return;
        breathTicks = BREATH_TICKS;
        entityData.set(DATA_BREATHING, true);
        playSound(SoundEvents.ENDER_DRAGON_GROWL, 2.5f,
                kind() == Kind.SKELETON_DRAGON ? 0.6f : 1.3f);
    }

    /** Where the breath erupts: the eye line, a few blocks out ahead of the muzzle. */
    public Vec3 mouthPosition() {
        Vec3 look = calculateViewVector(getXRot(), getYHeadRot());
        return getEyePosition().add(look.scale(3.2));
    }

    /** One breath pulse: damages everything in the cone ahead of the mouth. */
    private void breathe() {
        if (!(level() instanceof ServerLevel server)) return;
        Vec3 mouth = mouthPosition();
        Vec3 look = calculateViewVector(getXRot(), getYHeadRot());
        boolean necro = kind() == Kind.SKELETON_DRAGON;
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(BREATH_RANGE + 2.0), BeastEntity.this::breathVictim)) {
            Vec3 toVictim = victim.getBoundingBox().getCenter().subtract(mouth);
            double dist = toVictim.length();
            // The box query is inflated by BREATH_RANGE + 2 around the body, but range is measured
            // from the mouth. Anything farther than 14 blocks from the mouth is dropped here.
            if (dist > BREATH_RANGE) continue;
            // The victim must lie within the cone: the cosine to its centre must be at least
            // BREATH_COS. Anything within 0.5 blocks of the mouth is hit regardless of direction,
            // which also avoids dividing by a near-zero length.
            if (dist > 0.5 && look.dot(toVictim.scale(1.0 / dist)) < BREATH_COS) continue;
            // frost-dragon armor and frost ward reduce the breath
            float scale = breathWard(victim, necro);
            if (scale <= 0) continue;
            if (necro) {
                // necrotic breath spares the undead
                if (SpellHelper.isUndead(victim)) continue;
                ElementalDamage.deal(this, victim, com.zalvoro.combat.Element.NEGATIVE,
                        2.0f * scale, 4.0f * scale);
                victim.addEffect(new MobEffectInstance(MobEffects.WITHER, 80, 1), this);
            } else {
                ElementalDamage.deal(this, victim, com.zalvoro.combat.Element.FROST,
                        2.5f * scale, 5.0f * scale);
                // frost ward blocks the slow and the freezing
                if (victim.hasEffect(com.zalvoro.registry.ModEffects.FROST_WARD)) continue;
                victim.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 2), this);
                // freezing builds up, capped a little past the threshold
                if (victim.canFreeze()) victim.setTicksFrozen(Math.min(
                        victim.getTicksRequiredToFreeze() + 60, victim.getTicksFrozen() + 40));
            }
        }
        if (necro) {
            server.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.WITHER_SHOOT,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.2f, 0.6f);
        } else {
            server.playSound(null, mouth.x, mouth.y, mouth.z, SoundEvents.POWDER_SNOW_BREAK,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.6f, 0.5f);
        }
    }

    /** Who the breath can hit: an owned dragon's foes; for a wild one, all but other wild dragons and its riders. */
    private boolean breathVictim(LivingEntity entity) {
        if (entity == this || !entity.isAlive() || entity instanceof ArmorStand) return false;
        if (entity instanceof Player p && (p.isCreative() || p.isSpectator())) return false;
        // Wild dragons do not breathe on other wild dragons. An owned dragon's breath is limited
        // to its foes.
        if (entity instanceof BeastEntity b && b.kind().dragon() && b.isWild() && isWild()) return false;
        if (!isWild()) return isFoe(entity);
        // A wild dragon's breath spares only entities riding it.
        return entity.getVehicle() != this;
    }

    /** Breath damage scale: each frost-dragon armor piece cuts some off, frost ward halves the frost breath. */
    public static float breathWard(LivingEntity victim, boolean necromantic) {
        int pieces = RpgArmorItem.countPieces(victim,
                ArmorSet.FROST_DRAGON);
        // Each frost-dragon armor piece removes 0.25. Four pieces give scale 0, and breathe() then
        // skips the victim entirely. The scale never goes below zero.
        float scale = Math.max(0f, 1f - BREATH_WARD_PER_PIECE * pieces);
        // Frost ward halves only the frost breath. The necrotic breath ignores it.
        if (!necromantic && victim.hasEffect(com.zalvoro.registry.ModEffects.FROST_WARD)) scale *= 0.5f;
        return scale;
    }

    // ---- dive-and-circle flight ----

    /**
     * Dragon flight AI. Takes off when the target is well above, unreachable on foot, or
     * when the air cooldown is over under open sky. In the air it circles above the
     * target, dives to bite, and after a long flight lands near a grounded target.
     */
    private void tickFlight(@Nullable LivingEntity target) {
        if (getControllingPassenger() != null) {
            // Riding clears AI flight, and setDragonFlying(false) also drops the flight target.
            // The rider's input drives fly() instead.
            setDragonFlying(false); // a ridden dragon flies by its rider
            return;
        }
        boolean flying = isDragonFlying();
        if (target != null && target.isAlive()) {
            double dy = target.getY() - getY();
            double dist = distanceTo(target);
            if (!flying) {
                if (airCooldown > 0) airCooldown--;
                // The unreachable test samples once per 20 ticks. It needs the target over 8
                // blocks away and the ground path finished without reaching it.
                boolean unreachable = dist > 8.0 && getNavigation().isDone() && tickCount % 20 == 0;
                // The dragon also takes off on its own once the air cooldown runs out, but only
                // with no breath in progress, the target within 24 blocks, and open sky three
                // blocks above its head.
                boolean restless = airCooldown <= 0 && breathTicks <= 0 && dist < 24.0
                        && level().canSeeSky(blockPosition().above(3));
                // A target more than 4 blocks higher triggers take-off immediately.
                if (dy > 4.0 || unreachable || restless) takeOff(target);
                // On the ground, only the take-off decision runs. Phase logic is for airborne
                // dragons.
                return;
            }
            flightTicks++;
            phaseTicks++;
            getLookControl().setLookAt(target, 30.0f, 30.0f);
            boolean sky = level().canSeeSky(target.blockPosition().above());
            switch (flightPhase) {
                case DIVE -> {
                    flightSpeed = 0.9;
                    flightTarget = target.position().add(0, target.getBbHeight() * 0.5, 0);
                    // Bite reach grows with the dragon's width. The dive ends in a bite and a
                    // return to circling, or after DIVE_TICKS (60) it gives up and circles again.
                    if (dist < 3.0 + getBbWidth() * 0.5) {
                        doHurtTarget(target); // the dive's bite
                        playSound(SoundEvents.ENDER_DRAGON_GROWL, 2.0f, 1.2f);
                        toCircle(target);
                    } else if (phaseTicks > DIVE_TICKS) {
                        toCircle(target); // missed — back to circling
                    }
                }
                case LAND -> {
                    flightSpeed = 0.4;
                    // set down a few blocks away from the target
                    Vec3 away = new Vec3(getX() - target.getX(), 0, getZ() - target.getZ());
                    // If the dragon is directly above the target, the horizontal offset would have
                    // no direction, so an arbitrary +X direction is used instead of normalising a
                    // zero vector.
                    away = away.lengthSqr() < 0.01 ? new Vec3(1, 0, 0) : away.normalize();
                    // Landing aims 4 blocks plus half the body width from the target, on the side
                    // the dragon is already on.
                    flightTarget = target.position().add(away.scale(4.0 + getBbWidth() * 0.5));
                    if (onGround()) {
                        land();
                    } else if (phaseTicks > 100 || dy > 4.0) { // took too long or target climbed — back to the orbit
                        toCircle(target);
                    }
                }
                default -> {
                    flightSpeed = 0.5;
                    orbitAngle += ORBIT_SPEED;
                    // under open sky: the full circle, high above; under a roof: a tight, low turn
                    double radius = sky ? ORBIT_RADIUS : ORBIT_RADIUS * 0.6;
                    double height = sky ? ORBIT_HEIGHT : 3.0;
                    double ox = target.getX() + Mth.cos(orbitAngle) * radius;
                    double oz = target.getZ() + Mth.sin(orbitAngle) * radius;
                    double oy = target.getY() + height;
                    // Under open sky, the orbit point is kept at least 4 blocks above the terrain
                    // at that spot, so circling over hills does not drive into the ground.
                    if (sky) oy = Math.max(oy,
                            level().getHeight(Heightmap.Types.MOTION_BLOCKING, Mth.floor(ox), Mth.floor(oz)) + 4.0);
                    flightTarget = new Vec3(ox, oy, oz);
                    // No phase change while breathing or during the first CIRCLE_TICKS (110) of
                    // circling.
                    if (breathTicks > 0 || phaseTicks <= CIRCLE_TICKS) {
                        // breathing, or still circling
                    } else if (flightTicks > FLIGHT_TICKS && dy < 3.0 && target.onGround()) {
                        flightPhase = LAND;
                        phaseTicks = 0;
                    } else if (hasLineOfSight(target)) {
                        flightPhase = DIVE;
                        phaseTicks = 0;
                        playSound(SoundEvents.ENDER_DRAGON_GROWL, 2.5f,
                                kind() == Kind.SKELETON_DRAGON ? 0.6f : 1.0f);
                    }
                }
            }
        } else if (flying) {
            // target gone: drift down and land
            flightTarget = null;
            if (onGround()) land();
        }
    }

    /** Lift off and start circling the target. */
    private void takeOff(LivingEntity target) {
        setDragonFlying(true);
        flightTicks = 0;
        toCircle(target);
        // An upward kick of 0.5 gets the dragon off the ground. Gravity is zero from here, because
        // getDefaultGravity() checks isDragonFlying().
        setDeltaMovement(getDeltaMovement().add(0, 0.5, 0));
        playSound(SoundEvents.ENDER_DRAGON_FLAP, 2.0f, 0.9f);
    }

    private void toCircle(LivingEntity target) {
        flightPhase = CIRCLE;
        phaseTicks = 0;
        // The orbit angle starts from the dragon's current bearing to the target. Circling then
        // begins where the dragon already is instead of snapping to another point on the ring.
        orbitAngle = (float) Mth.atan2(getZ() - target.getZ(), getX() - target.getX());
    }

    private void land() {
        setDragonFlying(false);
        flightPhase = CIRCLE;
        // The next self-started take-off waits between 240 and 479 ticks.
        airCooldown = AIR_COOLDOWN + random.nextInt(AIR_COOLDOWN);
    }

    private void tickGaze(@Nullable LivingEntity foe) {
        if (gazeCooldown > 0) gazeCooldown--;
        if (gazeCharge > 0) {
            // stands still and stares while charging
            getNavigation().stop();
            // Charging freezes movement in place for GAZE_CHARGE ticks. The gaze is released when
            // the charge reaches zero, and the cooldown restarts at the same moment.
            getMoveControl().setWantedPosition(getX(), getY(), getZ(), 0.0);
            if (foe != null) getLookControl().setLookAt(foe, 30f, 30f);
            if (--gazeCharge <= 0) {
                entityData.set(DATA_GAZING, false);
                gazeCooldown = GAZE_COOLDOWN;
                releaseGaze();
            }
            return;
        }
        if (gazeCooldown <= 0 && foe != null && foe.isAlive()
                && distanceToSqr(foe) < GAZE_RANGE * GAZE_RANGE && hasLineOfSight(foe)
                && !immuneToGaze(foe)) {
            gazeCharge = GAZE_CHARGE;
            entityData.set(DATA_GAZING, true);
            playSound(SoundEvents.WARDEN_SONIC_CHARGE, 2.0f, 0.6f);
            // warn nearby players it is hostile to
            for (ServerPlayer p : ((ServerLevel) level()).getPlayers(
                    near -> near.distanceToSqr(this) < 1024.0D && isFoe(near))) {
                p.displayClientMessage(Component.translatable("message.zalvoro.basilisk_gaze")
                        .withStyle(ChatFormatting.RED), true);
            }
        }
    }

    private void releaseGaze() {
        if (!(level() instanceof ServerLevel server)) return;
        playSound(SoundEvents.ELDER_GUARDIAN_CURSE, 2.0f, 0.7f);
        Vec3 eye = getEyePosition();
        Vec3 look = calculateViewVector(getXRot(), getYHeadRot());
        server.sendParticles(ParticleTypes.END_ROD, eye.x + look.x * 3, eye.y,
                eye.z + look.z * 3, 30, 0.6, 0.4, 0.6, 0.1);
        LivingEntity foe = getTarget();
        for (LivingEntity living : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(24.0), e -> e != this && e.isAlive())) {
            if (immuneToGaze(living)) continue;
            // an owned basilisk only petrifies its foes
            if (!isWild() && !isFoe(living)) continue;
            if (living instanceof Player p && (p.isCreative() || p.isSpectator())) continue;
            if (isWild() && living instanceof BeastEntity b && b.kind() == Kind.BASILISK) continue;
            Vec3 toEntity = living.getEyePosition().subtract(eye).normalize();
            // Entities outside a wide cone (cosine 0.35, roughly 70°) are skipped unless they are
            // the basilisk's own target.
            if (look.dot(toEntity) < 0.35 && living != foe) continue;
            if (!hasLineOfSight(living)) continue;
            // Meeting the gaze means the victim's own view is within about 60° (cosine 0.5) of
            // pointing back at the basilisk's eye. Players must actually look back.
            boolean meets = living.getViewVector(1.0f).dot(toEntity.scale(-1)) > 0.5;
            if (!(living instanceof Player)) {
                // mobs also meet the gaze when they are the target or are targeting the basilisk
                meets |= (living == foe || (living instanceof Mob m && m.getTarget() == this));
            }
            if (meets) petrify(server, living);
        }
    }

    private void petrify(ServerLevel server, LivingEntity living) {
        server.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, Blocks.STONE.defaultBlockState()),
                living.getX(), living.getY() + living.getBbHeight() / 2, living.getZ(),
                60, living.getBbWidth() / 2, living.getBbHeight() / 2, living.getBbWidth() / 2, 0.1);
        server.playSound(null, living.getX(), living.getY(), living.getZ(),
                SoundEvents.STONE_BREAK, SoundSource.HOSTILE, 1.5f, 0.6f);
        // Petrification deals Float.MAX_VALUE through its own damage type. Whether it kills
        // depends on how that type is handled, so every exemption must be checked before this
        // call.
        living.hurt(damageSources().source(PETRIFICATION, this), Float.MAX_VALUE);
    }

    /** Who the gaze cannot petrify. */
    public static boolean immuneToGaze(LivingEntity victim) {
        if (victim.hasEffect(com.zalvoro.registry.ModEffects.ANTI_PETRIFICATION)) return true;
        if (victim instanceof BeastEntity b && b.kind() == Kind.BASILISK) return true;
        if (SpellHelper.isUndead(victim) || SpellHelper.isDemon(victim))
            return true;
        if (victim instanceof RacialMinionEntity m && m.kind() == RacialMinionEntity.Kind.MINOR_VAMPIRE) return true;
        if (victim instanceof DeathKnightEntity) return true;
        if (victim instanceof net.minecraft.world.entity.animal.AbstractGolem) return true;   // stone doesn't petrify
        // Any entity type tagged as a boss is immune.
        if (victim.getType().is(net.neoforged.neoforge.common.Tags.EntityTypes.BOSSES)) return true; // nor do bosses
        // Players are judged by their passive race and sub-race only. The lineage check below
        // never applies to them.
        if (victim instanceof net.minecraft.world.entity.player.Player pl) {
            var pd = pl.getData(com.zalvoro.registry.ModAttachments.PLAYER_DATA);
            com.zalvoro.rpg.Race pr = pd.passiveRace();
            if (pr == com.zalvoro.rpg.Race.UNDEAD || pr == com.zalvoro.rpg.Race.VAMPIRE
                    || pr == com.zalvoro.rpg.Race.DEMON) return true;
            // godkin are immune
            if (pd.passiveSubRace() == com.zalvoro.rpg.SubRace.GODKIN) return true;
            return false;
        }
        return victim instanceof HasLineage l && l.getLineage() == com.zalvoro.rpg.SubRace.GODKIN;
    }

    // ---- misc behavior ----

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage from an entity the shield rule covers is ignored entirely. Damage that bypasses
        // invulnerability always goes through.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // fenrir ignores berry bushes and cactus
        if (forestWalker() && (source.is(net.minecraft.world.damagesource.DamageTypes.SWEET_BERRY_BUSH)
                || source.is(net.minecraft.world.damagesource.DamageTypes.CACTUS))) return false;
        // any damage breaks the camouflage
        if (kind() == Kind.ITZAMNA && !level().isClientSide && amount > 0) breakCamouflage();
        // fire halts the hydra's regeneration for a while
        if (kind() == Kind.HYDRA && !level().isClientSide && source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE))
            fireLock = HYDRA_FIRE_LOCK;
        // Damage profiles are applied before super.hurt, so armor and effects reduce the
        // already-scaled amount.
        if (kind() == Kind.ICE_DRAGON) amount = dragonDamage(source, amount);
        if (kind() == Kind.SKELETON_DRAGON) amount = skeletonDamage(source, amount);
        boolean hit = super.hurt(source, amount);
        // A naga vanishes only after a hit that lands and leaves it below 70% health, and only off
        // cooldown.
        if (hit && kind() == Kind.NAGA && vanishCooldown <= 0 && !level().isClientSide
                && getHealth() < getMaxHealth() * 0.7f) {
            vanish();
        }
        return hit;
    }

    /** Ice dragon damage profile: weak to freezing, highly resistant to plain physical damage. */
    private float dragonDamage(DamageSource source, float amount) {
        // Damage that bypasses invulnerability or armor skips the profile entirely.
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) return amount;
        // Freezing deals double, for example 2 freezing damage becomes 4.
        if (source.is(net.minecraft.world.damagesource.DamageTypes.FREEZE)) return amount * 2.0f;  // double damage from freezing
        // magic and razor edges deal full damage
        if (ClassEvents.isMagicDamage(source) || com.zalvoro.combat.RazorEdge.pierces(source))
            return amount;
        // Other plain damage is cut to 35%, so a 10-damage sword hit lands as 3.5.
        return amount * DRAGON_PHYSICAL; // other damage is mostly shrugged off
    }

    /**
     * Skeleton dragon damage profile: weak to fire, full damage from magic and razor
     * edges, projectiles halved, other physical damage reduced.
     */
    private float skeletonDamage(DamageSource source, float amount) {
        if (source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_INVULNERABILITY)
                || source.is(net.minecraft.tags.DamageTypeTags.BYPASSES_ARMOR)) return amount;
        // The order matters: fire is checked before projectiles. A burning arrow counts as fire
        // (×1.5), not as a projectile (×0.5).
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_FIRE)) return amount * 1.5f;
        if (ClassEvents.isMagicDamage(source) || com.zalvoro.combat.RazorEdge.pierces(source))
            return amount;
        if (source.is(net.minecraft.tags.DamageTypeTags.IS_PROJECTILE)) return amount * 0.5f;
        // Remaining physical damage lands at 70%.
        return amount * 0.7f;
    }

    @Override
    public boolean causeFallDamage(float distance, float damageMultiplier, DamageSource source) {
        // fliers take no fall damage
        return !kind().flies() && super.causeFallDamage(distance, damageMultiplier, source);
    }

    // ---- allegiance ----

    @Override
    public boolean isAlliedTo(Entity other) {
        return super.isAlliedTo(other) || (!isWild() && AllyUtil.isAlly(this, other));
    }

    @Override
    public boolean canAttack(LivingEntity target) {
        // Wild beasts of one kind never attack each other, whatever the goals pick.
        if (target instanceof BeastEntity b && b.isWild() && isWild() && b.kind() == kind()) return false;   // wild beasts of a kind don't fight each other
        return !AllyUtil.isAlly(this, target) && super.canAttack(target);
    }

    // ---- interaction: taming, feeding, riding ----

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (isOwnedBy(player)) {
            if (player.isSecondaryUseActive()) {
                if (level().isClientSide) BeastClientBridge.openCommands(this);
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            // the owner mounts a rideable beast
            if (kind().rideable() && !isVehicle() && !player.isPassenger()) {
                if (!level().isClientSide) {
                    setTarget(null);
                    getNavigation().stop();
                    player.startRiding(this);
                }
                return InteractionResult.sidedSuccess(level().isClientSide);
            }
            return InteractionResult.PASS;
        }
        if (kind() == Kind.GRIFFIN && isWild() && stack.is(Items.RABBIT_FOOT)) {
            if (!level().isClientSide) feed((ServerPlayer) player, stack);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        // a wild soul eater is approached rather than fed
        if (kind() == Kind.SOUL_EATER && isWild()) {
            if (!level().isClientSide) SoulEaterTraits.approach(this, (ServerPlayer) player);
            return InteractionResult.sidedSuccess(level().isClientSide);
        }
        return super.mobInteract(player, hand);
    }

    private void feed(ServerPlayer player, ItemStack stack) {
        stack.consume(1, player);
        // The number of feedings to tame is rolled lazily as 4..8, in case finalizeSpawn never set
        // it, for example for a griffin from an older save.
        if (tameNeeded <= 0) tameNeeded = 4 + random.nextInt(5);
        tameFed++;
        // feeding calms it toward the feeder
        if (getTarget() == player) setTarget(null);
        setLastHurtByMob(null);
        ServerLevel server = player.serverLevel();
        playSound(SoundEvents.PARROT_EAT, 1.0f, 0.7f);
        // Taming sets command 2 directly. Griffins are rideable, matching what subjugate gives
        // rideable kinds.
        if (tameFed >= tameNeeded) {
            setOwnerUUID(player.getUUID());
            setMountCommand(2);
            setPersistenceRequired();
            server.sendParticles(ParticleTypes.HEART, getX(), getY() + getBbHeight(), getZ(),
                    10, 0.6, 0.4, 0.6, 0.1);
            player.displayClientMessage(Component.translatable("message.zalvoro.griffin_tamed")
                    .withStyle(net.minecraft.ChatFormatting.GREEN), false);
        } else {
            server.sendParticles(ParticleTypes.SMOKE, getX(), getY() + getBbHeight(), getZ(),
                    8, 0.5, 0.3, 0.5, 0.02);
            player.displayClientMessage(Component.translatable("message.zalvoro.griffin_feed"), true);
        }
    }

    protected boolean canAddPassenger(Entity passenger) {
        // Only one passenger, and only on rideable kinds.
        return kind().rideable() && getPassengers().isEmpty();
    }

    /** The owner rides this beast. */
    public boolean playerRidden() { return getControllingPassenger() != null; }

    @Nullable
    @Override
    public LivingEntity getControllingPassenger() {
        // Only the owner controls the mount. Any other first passenger just sits as cargo.
        if (kind().rideable() && getFirstPassenger() instanceof Player p && isOwnedBy(p)) return p;
        return null;
    }

    @Override
    protected boolean isImmobile() {
        // a mounted beast moves to the rider's lead, not its own
        return super.isImmobile() || getControllingPassenger() != null;
    }

    // ---- sounds ----

    /** Ice dragon +60%, skeleton dragon +40%, everyone else stock. */
    @Override
    protected float getSoundVolume() {
        if (kind() == Kind.ICE_DRAGON) return 1.6f;
        return kind() == Kind.SKELETON_DRAGON ? 1.4f : super.getSoundVolume();
    }

    @Override
    protected void tickRidden(Player player, Vec3 input) {
        super.tickRidden(player, input);
        setRot(player.getYRot(), player.getXRot() * 0.5f);
        yRotO = yHeadRot = yBodyRot = getYRot();
    }

    @Override
    protected Vec3 getRiddenInput(Player player, Vec3 deltaMovement) {
        // Sideways input is halved when ridden.
        float side = player.xxa * 0.5f;
        float forward = player.zza;
        // Backward input is cut to a quarter, so ridden beasts back up slowly.
        if (forward <= 0) forward *= 0.25f;
        return new Vec3(side, 0, forward);
    }

    @Override
    protected float getRiddenSpeed(Player player) {
        return (float) getAttributeValue(Attributes.MOVEMENT_SPEED);
    }

    @Override
    protected double getDefaultGravity() {
        // no gravity for a ridden flier or a flying dragon
        return (kind().flies() && getControllingPassenger() != null) || isDragonFlying()
                ? 0.0 : super.getDefaultGravity();
    }

    /** Ridden air speed per species. */
    private double flySpeed() {
        return kind() == Kind.ICE_DRAGON ? FLY_SPEED * 1.15
                : kind() == Kind.SKELETON_DRAGON ? FLY_SPEED * 1.05 : FLY_SPEED;
    }

    @Override
    public void travel(Vec3 input) {
        // leaping mounts jump on the client while the rider holds jump
        if (kind().leaps() && isAlive() && getControllingPassenger() instanceof Player p && level().isClientSide) {
            if (leapCooldown > 0) leapCooldown--;
            if (onGround() && leapCooldown <= 0 && BeastClientBridge.jumpHeld()) {
                // forward input adds a forward throw to the jump
                double leap = switch (kind()) { case FENRIR -> FENRIR_LEAP; case ITZAMNA -> ITZAMNA_LEAP; default -> BICORN_LEAP; };
                // The forward throw scales with forward input and is zero when backing or
                // standing. For example, a Fenrir at full forward gets 0.5 forward and 0.95 up.
                leap *= Math.max(0, input.z);
                double jump = kind() == Kind.FENRIR ? FENRIR_JUMP : (kind() == Kind.ITZAMNA ? ITZAMNA_JUMP : BICORN_JUMP);
                // The forward direction uses only the rider's yaw, so looking up or down does not
                // tilt the throw.
                Vec3 look = net.minecraft.world.phys.Vec3.directionFromRotation(0, p.getYRot());
                Vec3 v = getDeltaMovement();
                setDeltaMovement(v.x + look.x * leap, jump, v.z + look.z * leap);
                hasImpulse = true;
                // Ten ticks must pass before the next leap, even with jump held.
                leapCooldown = 10;
            }
        }
        if (kind().flies() && isAlive() && getControllingPassenger() instanceof Player player) {
            // free flight: steer with the rider's eye, climb on jump
            boolean rising = level().isClientSide && BeastClientBridge.jumpHeld();
            // A grounded flier lifts off when the rider pushes forward while looking more than 35°
            // upward, or holds jump.
            boolean takeOff = input.z > 0 && player.getXRot() < -35f;
            if (!onGround() || rising || takeOff) {
                fly(player, input, rising);
                // Once airborne, fly() replaces normal travel entirely. On the ground without
                // those inputs, the flier walks.
                return;
            }
        } else if (isDragonFlying() && isAlive() && !level().isClientSide) {
            // AI flight: wings do the work, gravity set aside
            flyByAi();
            return;
        }
        super.travel(input);
    }

    /** Dragon AI flight: steer toward the flight target, drift down when there is none. */
    private void flyByAi() {
        Vec3 delta;
        if (flightTarget != null) {
            var to = flightTarget.subtract(position());
            double dist = to.length();
            // cruise at the phase's speed, easing off near the waypoint
            delta = dist < 0.5 ? Vec3.ZERO
                    : to.scale(Math.min(flightSpeed, dist * 0.2) / dist);
            // Converts the atan2 heading into a yaw angle (0 facing +Z). Turning is skipped within
            // 1 block so the dragon does not spin on the spot.
            if (dist > 1.0) setYRot((float) (Mth.atan2(to.z, to.x) * Mth.RAD_TO_DEG) - 90f);
        } else {
            delta = new Vec3(getDeltaMovement().x * 0.8, -0.25, getDeltaMovement().z * 0.8);
        }
        // On hitting a wall, horizontal speed is halved and the dragon climbs at no less than
        // 0.35, so it rises over the obstacle.
        if (horizontalCollision) delta = new Vec3(delta.x * 0.5, Math.max(delta.y, 0.35), delta.z * 0.5);
        // tighter steering while diving
        double grip = flightPhase == DIVE ? 0.2 : 0.1;
        Vec3 v = getDeltaMovement();
        // Velocity eases toward the wanted motion instead of jumping to it. Horizontal grip is
        // doubled in a dive, and vertical uses a fixed 0.15.
        v = new Vec3(Mth.lerp(grip, v.x, delta.x), Mth.lerp(0.15, v.y, delta.y), Mth.lerp(grip, v.z, delta.z));
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        yBodyRot = getYRot();
        // With no target, the head follows the body. With a target, the look control set in
        // tickFlight keeps aiming the head.
        if (getTarget() == null) yHeadRot = getYRot();
        calculateEntityAnimation(false);
        // Fall distance is reset every tick so a long flight does not turn into fall damage on
        // landing.
        resetFallDistance();
    }

    private void fly(Player player, Vec3 input, boolean rising) {
        Vec3 look = player.getLookAngle();
        double speed = flySpeed();
        Vec3 delta;
        if (input.z > 0) delta = look.scale(speed); // fly where the rider looks
        else if (input.z < 0) delta = look.scale(-speed * 0.3); // slow backing up
        else delta = new Vec3(0, -0.12, 0); // hovering sags
        if (input.x != 0) {
            // Strafe is perpendicular to the look direction in the horizontal plane. Normalising
            // fails only if the rider looks straight up or down.
            Vec3 strafe = new Vec3(look.z, 0, -look.x).normalize().scale(input.x * speed);
            delta = delta.add(strafe);
        }
        // Holding jump sets climb to at least 0.35, while keeping a steeper climb the look already
        // gives.
        double vy = rising ? Math.max(0.35, delta.y) : delta.y;
        Vec3 v = getDeltaMovement();
        v = new Vec3(Mth.lerp(0.12, v.x, delta.x), Mth.lerp(0.2, v.y, vy), Mth.lerp(0.12, v.z, delta.z));
        setDeltaMovement(v);
        move(MoverType.SELF, v);
        calculateEntityAnimation(false);
        resetFallDistance();
    }

    // ---- climbing (basilisk) ----

    private static final EntityDataAccessor<Boolean> DATA_CLIMBING =
            SynchedEntityData.defineId(BeastEntity.class, EntityDataSerializers.BOOLEAN);

    @Override
    public boolean onClimbable() {
        // the basilisk climbs walls it presses against
        return kind() == Kind.BASILISK && entityData.get(DATA_CLIMBING);
    }

    /** Basilisks path up walls; everything else uses ground navigation. */
    @Override
    protected net.minecraft.world.entity.ai.navigation.PathNavigation createNavigation(net.minecraft.world.level.Level level) {
        return kind() == Kind.BASILISK
                ? new net.minecraft.world.entity.ai.navigation.WallClimberNavigation(this, level)
                : super.createNavigation(level);
    }

    /** Server: climbing, camouflage and soul-eater traits. Client: animations, sounds and particles. */
    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // basilisk climbs while pressed against a wall
            if (kind() == Kind.BASILISK)
                entityData.set(DATA_CLIMBING, horizontalCollision);
            if (kind() == Kind.ITZAMNA)
                tickCamouflage();
            if (kind() == Kind.SOUL_EATER)
                SoulEaterTraits.tick(this);
            // Everything after this return runs only on the client.
            return; // the rest is client-side
        }
        if (attackAnim > 0) attackAnim--;
        if (tailAnim > 0) tailAnim--;
        wingOpenO = wingOpen;
        // wings open while airborne, fold otherwise
        boolean airborn = !onGround() && !isInWater();
        // Wings ease open or shut by 0.15 per tick, taking about 7 ticks to go fully either way.
        wingOpen = Mth.approach(wingOpen, airborn ? 1f : 0f, 0.15f);
        if (kind() == Kind.GRIFFIN && airborn && tickCount % 14 == 0)
            level().playLocalSound(getX(), getY(), getZ(), SoundEvents.PHANTOM_FLAP,
                    net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 0.7f, false);
        if (kind().dragon() && airborn && tickCount % 22 == 0)
            level().playLocalSound(getX(), getY(), getZ(), SoundEvents.ENDER_DRAGON_FLAP,
                    net.minecraft.sounds.SoundSource.HOSTILE, 1.2f,
                    kind() == Kind.SKELETON_DRAGON ? 0.65f : 0.8f, false);
        if (kind() == Kind.SKELETON_DRAGON && isBreathing()) {
            // soul particles streaming from the maw
            Vec3 mouth = mouthPosition();
            Vec3 look = calculateViewVector(getXRot(), getYHeadRot());
            for (int i = 0; i < 5; i++) {
                Vec3 v = look.add((random.nextDouble() - 0.5) * 0.22,
                        (random.nextDouble() - 0.5) * 0.22, (random.nextDouble() - 0.5) * 0.22)
                        .normalize().scale(0.5 + random.nextDouble() * 0.35);
                level().addParticle(i % 2 == 0 ? ParticleTypes.SOUL : ParticleTypes.SCULK_SOUL,
                        mouth.x, mouth.y, mouth.z, v.x, v.y, v.z);
            }
        }
        if (kind() == Kind.ICE_DRAGON && isBreathing()) {
            // snow and cloud from the maw along the look vector
            Vec3 mouth = mouthPosition();
            Vec3 look = calculateViewVector(getXRot(), getYHeadRot());
            for (int i = 0; i < 6; i++) {
                Vec3 v = look.add((random.nextDouble() - 0.5) * 0.22,
                        (random.nextDouble() - 0.5) * 0.22, (random.nextDouble() - 0.5) * 0.22)
                        .normalize().scale(0.55 + random.nextDouble() * 0.35);
                level().addParticle(i % 3 == 0 ? ParticleTypes.CLOUD : ParticleTypes.SNOWFLAKE,
                        mouth.x, mouth.y, mouth.z, v.x, v.y, v.z);
            }
        }
        if (kind() == Kind.BASILISK && isGazing() && random.nextInt(2) == 0) {
            Vec3 look = calculateViewVector(0, getYHeadRot());
            level().addParticle(ParticleTypes.END_ROD, getX() + look.x * 4.6 + (random.nextDouble() - 0.5),
                    getY() + 3.0 + random.nextDouble() * 0.5, getZ() + look.z * 4.6 + (random.nextDouble() - 0.5),
                    0, 0.02, 0);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Event 4 is a bite (10-tick animation) and event 60 a tail sweep (14 ticks). Both are
        // sent by the server through broadcastEntityEvent.
        if (id == 4) attackAnim = 10;
        else if (id == 60) tailAnim = 14;
        else super.handleEntityEvent(id);
    }

    /** Spawns alone. */
    @Override
    public int getMaxSpawnClusterSize() { return 1; }

    /** Sets the kill experience, the griffin's taming need, and spawns any companions. */
    @Override
    public SpawnGroupData finalizeSpawn(net.minecraft.world.level.ServerLevelAccessor level,
            net.minecraft.world.DifficultyInstance difficulty, net.minecraft.world.entity.MobSpawnType reason,
            @Nullable SpawnGroupData spawnData) {
        // A reward the subclass set itself (the White Dragon King's) is kept.
        if (xpReward == 0) xpReward = kind().xp;
        // The griffin's taming need is 4..8 feedings and is saved with the beast.
        if (kind() == Kind.GRIFFIN) tameNeeded = 4 + random.nextInt(5);
        SpawnPacks.spawnCompanions(this, level, difficulty, reason, spawnData);
        return super.finalizeSpawn(level, difficulty, reason, spawnData);
    }

    /** Only wild naga, basilisks and soul eaters despawn. */
    @Override
    public boolean removeWhenFarAway(double distance) {
        return isWild() && (kind() == Kind.NAGA || kind() == Kind.BASILISK || kind() == Kind.SOUL_EATER);
    }

    /** Wild basilisks despawn in peaceful. */
    @Override
    public boolean shouldDespawnInPeaceful() { return isWild() && kind() == Kind.BASILISK; }

    /**
     * An owned beast summoned by a player drops no loot; skeleton dragons always may.
     */
    @Override
    protected boolean shouldDropLoot() {
        // Player-summoned owned beasts drop no loot, except skeleton dragons.
        return (isWild() || kind() == Kind.SKELETON_DRAGON || !SummonOrigin.byPlayer(this)) && super.shouldDropLoot();
    }

    /** An owned beast summoned by a player yields no experience either. */
    @Override
    protected int getBaseExperienceReward() {
        return (isWild() || !SummonOrigin.byPlayer(this)) ? super.getBaseExperienceReward() : 0;
    }

    // ---- spawn rules ----

    public static boolean checkSurfaceSpawn(EntityType<BeastEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (!checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        // never naturally in mushroom biomes
        if (natural && level.getBiome(pos).is(net.neoforged.neoforge.common.Tags.Biomes.IS_MUSHROOM)) return false;
        // Natural surface spawns need sky light of at least 4 and a height no more than 8 below
        // sea level.
        return !natural || (level.getBrightness(LightLayer.SKY, pos) >= 4 && pos.getY() >= level.getSeaLevel() - 8);
    }

    /** Naga need darkness at or above sea level or under open sky; deeper down they spawn freely. */
    public static boolean checkNagaSpawn(EntityType<BeastEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // none in peaceful
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        if (natural && level.getBiome(pos).is(net.neoforged.neoforge.common.Tags.Biomes.IS_MUSHROOM)) return false;
        // The && binds tighter than ||. Non-natural spawns always pass, and natural spawns below
        // sea level with sky light under 8 pass freely.
        if (!natural || pos.getY() < level.getSeaLevel()
                && level.getBrightness(LightLayer.SKY, pos) < 8) return true;
        // no spawns in block light
        return level.getBrightness(LightLayer.BLOCK, pos) <= 0
                && (Monster.isDarkEnoughToSpawn(level, pos, random) || random.nextFloat() < 0.3f);
    }

    /**
     * Natural spawns need open sky above.
     */
    public static boolean checkDesertSpawn(EntityType<BeastEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // none in peaceful
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        // Only natural spawns need to see the sky.
        return !natural || level.canSeeSky(pos);
    }

    @Override
    protected SoundEvent getAmbientSound() {
        return switch (kind()) {
            case VENERABLE -> SoundEvents.PANDA_AMBIENT;
            case GRIFFIN -> SoundEvents.PARROT_AMBIENT;
            case NAGA -> SoundEvents.CAT_HISS;
            case BASILISK -> SoundEvents.HOGLIN_AMBIENT;
            case ICE_DRAGON -> SoundEvents.ENDER_DRAGON_AMBIENT;
            case SKELETON_DRAGON -> SoundEvents.SKELETON_AMBIENT;
            case BICORN -> SoundEvents.HORSE_AMBIENT;
            case FENRIR -> SoundEvents.WOLF_GROWL;
            case ITZAMNA -> SoundEvents.FROG_AMBIENT;
            case HYDRA -> SoundEvents.CAT_HISS;
            case SOUL_EATER -> SoundEvents.SKELETON_HORSE_AMBIENT;
        };
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return switch (kind()) {
            case VENERABLE -> SoundEvents.PANDA_HURT;
            case GRIFFIN -> SoundEvents.PARROT_HURT;
            case NAGA -> SoundEvents.DROWNED_HURT;
            case BASILISK -> SoundEvents.RAVAGER_HURT;
            case ICE_DRAGON -> SoundEvents.ENDER_DRAGON_HURT;
            case SKELETON_DRAGON -> SoundEvents.SKELETON_HURT;
            case BICORN -> SoundEvents.HORSE_HURT;
            case FENRIR -> SoundEvents.WOLF_HURT;
            case ITZAMNA -> SoundEvents.FROG_HURT;
            case HYDRA -> SoundEvents.RAVAGER_HURT;
            case SOUL_EATER -> SoundEvents.SKELETON_HORSE_HURT;
        };
    }

    @Override
    protected SoundEvent getDeathSound() {
        return switch (kind()) {
            case VENERABLE -> SoundEvents.PANDA_DEATH;
            case GRIFFIN -> SoundEvents.PARROT_DEATH;
            case NAGA -> SoundEvents.DROWNED_DEATH;
            case BASILISK -> SoundEvents.RAVAGER_DEATH;
            case ICE_DRAGON -> SoundEvents.RAVAGER_DEATH;
            case SKELETON_DRAGON -> SoundEvents.WITHER_SKELETON_DEATH;
            case BICORN -> SoundEvents.HORSE_DEATH;
            case FENRIR -> SoundEvents.WOLF_DEATH;
            case ITZAMNA -> SoundEvents.FROG_DEATH;
            case HYDRA -> SoundEvents.RAVAGER_DEATH;
            case SOUL_EATER -> SoundEvents.SKELETON_HORSE_DEATH;
        };
    }

    @Override
    public float getVoicePitch() {
        float base = switch (kind()) {
            case VENERABLE -> 0.6f;
            case GRIFFIN -> 0.55f;
            case NAGA -> 0.7f;
            case BASILISK -> 0.5f;
            case ICE_DRAGON -> 1.1f;
            case SKELETON_DRAGON -> 0.45f;
            case BICORN -> 0.7f;
            case FENRIR -> 0.4f;
            case ITZAMNA -> 0.45f;
            case HYDRA -> 0.5f;
            case SOUL_EATER -> 0.6f;
        };
        // Pitch varies by ±0.075 around the kind's base pitch.
        return base + (random.nextFloat() - 0.5f) * 0.15f;
    }

    // ---- hydra ----

    public int hydraHeads() { return entityData.get(DATA_HEADS); }

    /** Head regrowth, regeneration and the swim bonus. */
    private void tickHydra() {
        // fireLock is set to HYDRA_FIRE_LOCK by hurt() on any fire damage and counts down here.
        // Regeneration stays off while it is above zero or while burning.
        if (fireLock > 0) fireLock--;
        int heads = hydraHeads();
        // hydraAge only advances while below HYDRA_MAX_HEADS, and it restarts at zero after each
        // new head. At full heads the age stays where it was.
        if (heads < HYDRA_MAX_HEADS && ++hydraAge >= HYDRA_GROWTH_TICKS) {
            hydraAge = 0;
            entityData.set(DATA_HEADS, heads + 1);
            if (level() instanceof ServerLevel server)
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 2, getZ(), 30, 1.5, 1.0, 1.5, 0.1);
        }
        // regenerates unless burning or recently burned
        if (fireLock <= 0 && !isOnFire() && getHealth() < getMaxHealth() && tickCount % 2 == 0) {
            // Healing runs every other tick. With 8 heads that is 1 + 8 × 0.25 = 3 health per 2
            // ticks, and with 12 heads it is 4.
            heal(1.0f + hydraHeads() * 0.25f); // more heads heal faster
            if (tickCount % 10 == 0 && level() instanceof ServerLevel server)
                server.sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 1.5, getZ(), 2, 1.2, 0.8, 1.2, 0);
        }
        // faster in water and mud
        var speed = getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // Mud counts only when it is the block at the hydra's own position.
            boolean wet = isInWater() || level().getBlockState(blockPosition()).is(Blocks.MUD);
            boolean has = speed.getModifier(HYDRA_SWIM) != null;
            // The modifier is transient, so it is never saved. It is added or removed only on a
            // change of wet state, keeping at most one copy. A bonus of 1.0 with
            // ADD_MULTIPLIED_TOTAL doubles speed.
            if (wet && !has) speed.addTransientModifier(new AttributeModifier(HYDRA_SWIM, HYDRA_SWIM_BONUS,
                    AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            else if (!wet && has) speed.removeModifier(HYDRA_SWIM);
        }
    }

    /** Extra heads bite nearby enemies; with none around, the target takes a second bite. */
    private void hydraBites(LivingEntity target) {
        float each = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        // Extra heads bite other enemies: (heads - 1) / 2 of them. For example, 8 heads give 3
        // extra bites and 12 heads give 5, each for 60% of attack damage.
        int extra = Math.max(0, (hydraHeads() - 1) / 2);
        int struck = 0;
        for (LivingEntity other : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(HYDRA_BITE_RANGE), e -> e != this && e != target && e.isAlive()
                        && AllyUtil.isEnemy(this, e))) {
            if (struck >= extra) break;
            other.hurt(damageSources().mobAttack(this), each * 0.6f);
            struck++;
        }
        // If no other enemy was in reach, the main target takes one extra bite at half damage.
        // This is on top of the melee hit that triggered it.
        if (struck == 0) target.hurt(damageSources().mobAttack(this), each * 0.5f);
    }

    // ---- fenrir ----

    /** Fenrir moves unhindered through brush. */
    public boolean forestWalker() { return kind() == Kind.FENRIR; }

    @Override
    public void makeStuckInBlock(net.minecraft.world.level.block.state.BlockState state, Vec3 mult) {
        // Fenrir ignores every slowing block except cobwebs.
        if (forestWalker() && !state.is(Blocks.COBWEB)) return; // only cobwebs hold it
        super.makeStuckInBlock(state, mult);
    }

    // ---- itzamna: camouflage and lightning ----

    /** Ticks since the camouflage was last broken. */
    private int calmTicks;
    /** Game time when the next strike is allowed. */
    private long lightningReadyAt;
    private @Nullable Vec3 camoLastPos;   // position at the last camouflage check

    @Override
    public boolean isInvisibleTo(Player player) {
        // the owner always sees its Itzamna
        if (kind() == Kind.ITZAMNA && isOwnedBy(player)) return false;
        return super.isInvisibleTo(player);
    }

    /** Every 10 ticks, a calm and slow-moving Itzamna and its riders turn invisible. */
    private void tickCamouflage() {
        // The calm count is capped so it cannot overflow on a beast that stays calm for a very
        // long time. Any value at or above CAMO_CALM behaves the same.
        if (calmTicks < 10_000) calmTicks++;
        // Camouflage is refreshed only every 10 ticks. Each refresh lasts CAMO_TICKS (30), so the
        // invisibility never lapses between refreshes and leaves 20 ticks of slack.
        if (tickCount % 10 != 0) return; // refresh slack below CAMO_TICKS
        Vec3 here = position();
        // The squared distance is compared against 2.5², so the beast counts as still when it
        // moved under 2.5 blocks since the previous check ten ticks earlier. The first check after
        // loading has no earlier position and always counts as still.
        boolean still = camoLastPos == null || here.distanceToSqr(camoLastPos) < 2.5 * 2.5; // < 2.5 blocks per check
        camoLastPos = here;
        if (calmTicks >= CAMO_CALM && still) {
            camouflage(this);
            for (Entity p : getPassengers())
                if (p instanceof LivingEntity living) camouflage(living);
        }
    }

    /** Short ambient invisibility, refreshed while calm. */
    private static void camouflage(LivingEntity target) {
        // Ambient, no particles and no icon. The ambient flag is what uncloak() keys on, so
        // changing it would make breakCamouflage() stop removing this effect.
        target.addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, CAMO_TICKS, 0, true, false, false));
    }

    /**
     * Drops the camouflage from Itzamna and its riders and restarts the calm count.
     */
    public void breakCamouflage() {
        calmTicks = 0;
        uncloak(this);
        for (Entity p : getPassengers())
            if (p instanceof LivingEntity living) uncloak(living);
    }

    /** Only our own camouflage is removed — other invisibility is left alone. */
    private static void uncloak(LivingEntity target) {
        var inv = target.getEffect(MobEffects.INVISIBILITY);
        // Only invisibility that is ambient and has at most CAMO_TICKS left is removed.
        // camouflage() applies exactly that, while vanish() applies non-ambient invisibility for
        // 100 ticks, so a naga-style vanish or a potion survives this.
        if (inv != null && inv.isAmbient() && inv.getDuration() <= CAMO_TICKS) target.removeEffect(MobEffects.INVISIBILITY);
    }

    /** Strikes the target with a visual bolt and beast-lightning damage; false while on cooldown. */
    public boolean strikeLightning(LivingEntity target) {
        if (!(level() instanceof ServerLevel server) || !target.isAlive()
                || server.getGameTime() < lightningReadyAt) return false;
        // The cooldown is set before the bolt spawns, so a failed bolt creation still costs the
        // cooldown. Cooldown is measured in game time, not in this beast's ticks.
        lightningReadyAt = server.getGameTime() + LIGHTNING_COOLDOWN;
        var bolt = net.minecraft.world.entity.EntityType.LIGHTNING_BOLT.create(server);
        if (bolt != null) {
            bolt.moveTo(target.getX(), target.getY(), target.getZ());
            // The bolt is visual only, so it starts no fires and deals no damage of its own. The
            // damage is dealt once below.
            bolt.setVisualOnly(true);    // the damage is dealt below
            server.addFreshEntity(bolt);
        }
        // Lightning deals 70% of attack damage, for example 18 × 0.7 = 12.6 for an Itzamna.
        float each = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * LIGHTNING_SHARE;
        target.hurt(new net.minecraft.world.damagesource.DamageSource(
                server.registryAccess().registryOrThrow(net.minecraft.core.registries.Registries.DAMAGE_TYPE)
                        .getHolderOrThrow(BEAST_LIGHTNING), this, this), each);
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(), target.getY(0.5),
                target.getZ(), 30, 0.4, 0.6, 0.4, 0.3);
        server.sendParticles(ParticleTypes.ELECTRIC_SPARK, getX(), getY() + getBbHeight(),
                getZ(), 15, 0.6, 0.2, 0.6, 0.2);
        attackAnim = 10;
        level().broadcastEntityEvent(this, (byte) 4);
        breakCamouflage(); // striking reveals it
        return true;
    }

    // ---- bicorn ----

    /** Bicorn hooves: a gallop when ridden fast, a step otherwise. */
    @Override
    protected void playStepSound(BlockPos pos, net.minecraft.world.level.block.state.BlockState state) {
        if (kind() != Kind.BICORN) { super.playStepSound(pos, state); return; }
        // 0.04 is a horizontal speed of 0.2 blocks per tick. Above that, a carrying bicorn
        // gallops.
        boolean galloping = isVehicle() && getDeltaMovement().horizontalDistanceSqr() > 0.04;
        playSound(galloping ? SoundEvents.HORSE_GALLOP : SoundEvents.HORSE_STEP,
                galloping ? 0.4f : 0.25f, 0.8f);
    }

    // ---- misc ----

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        UUID owner = getOwnerUUID();
        if (owner != null) tag.putUUID("Owner", owner);
        tag.putInt("Command", getMountCommand());
        tag.putInt("TameNeeded", tameNeeded);
        tag.putInt("TameFed", tameFed);
        tag.putInt("XpReward", xpReward);
        tag.putInt("HydraHeads", hydraHeads());
        tag.putInt("HydraAge", hydraAge);
        tag.putInt("FireLock", fireLock);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        setOwnerUUID(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
        // Command and taming counters read 0 when absent, so an unsaved command means follow.
        entityData.set(DATA_COMMAND, tag.getInt("Command"));
        tameNeeded = tag.getInt("TameNeeded");
        tameFed = tag.getInt("TameFed");
        xpReward = tag.getInt("XpReward");
        // Head count is clamped to 1..HYDRA_MAX_HEADS. A tag without the key keeps the synched
        // default of HYDRA_BASE_HEADS.
        if (tag.contains("HydraHeads")) entityData.set(DATA_HEADS, Mth.clamp(tag.getInt("HydraHeads"), 1, HYDRA_MAX_HEADS));
        hydraAge = tag.getInt("HydraAge");
        fireLock = tag.getInt("FireLock");
    }
}
