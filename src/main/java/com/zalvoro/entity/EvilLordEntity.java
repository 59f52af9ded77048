package com.zalvoro.entity;

import com.zalvoro.entity.goal.FollowOwnerGoal;
import com.zalvoro.entity.goal.OwnerTargetGoals;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.SpellFx;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.MobLevelEvents;
import com.zalvoro.rpg.PlayerRpgData;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.FlyingMoveControl;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomFlyingGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A flying demonic lord.
 *
 * <p>Abstract because the lords share every behavior here and differ only in
 * their stats and their treasure. A summoned lord belongs to a player and is
 * removed when its own timer ({@link #lifeTicks}) runs out. A <em>wild</em>
 * one has no owner: it never expires, hunts players, grants XP and may drop
 * its treasure or a horn when slain.</p>
 */
public abstract class EvilLordEntity extends Monster implements IOwnedMinion, MeleeHits.Striker {

    /** A summon's default lifetime in ticks (two minutes). */
    public static final int DURATION = 2400;
    /** The re-summon wait in ticks (four minutes). */
    public static final int COOLDOWN = 20 * 60 * 4;
    /** Chance a lord slain by a non-ally drops its treasure. */
    public static final float TREASURE_DROP_CHANCE = 0.05F;
    /** Chance a lord slain by a non-ally drops a horn. */
    public static final float HORN_DROP_CHANCE = 0.10F;
    /** Damage multiplier Holy weapons deal against a lord. */
    public static final float HOLY_TAKEN = 3.0F;
    /** Chance a natural spawn attempt goes through. */
    public static final float NETHER_SPAWN_CHANCE = 0.35F;
    /** No natural spawn within this radius of another wild lord. */
    public static final double SOLITUDE = 128.0;
    /** The XP a wild lord grants. */
    public static final int WILD_XP = 80;

    /** The owner's UUID for a <em>summoned</em> lord; null for a wild one. */
    @Nullable
    private UUID ownerId;
    /**
     * Ticks left on a summoned lord's own duration. Wild lords keep it at 0
     * and exist until slain.
     */
    private int lifeTicks = DURATION;

    protected EvilLordEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // XP comes from getBaseExperienceReward instead, so a summon grants none and a wild lord
        // grants WILD_XP.
        this.xpReward = 0;
        // Turns at most 20 degrees per tick; false means gravity still applies when no move is
        // wanted.
        this.moveControl = new FlyingMoveControl(this, 20, false);
    }

    /** The attributes every lord shares -- a sturdy flyer built from the given stats. */
    protected static AttributeSupplier.Builder lordAttributes(double hp, double dmg, double armor, double toughness, double speed) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, hp)
                .add(Attributes.ATTACK_DAMAGE, dmg)
                .add(Attributes.ARMOR, armor)
                .add(Attributes.ARMOR_TOUGHNESS, toughness)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.MOVEMENT_SPEED, speed)
                .add(Attributes.FLYING_SPEED, speed * 1.6)
                .add(Attributes.FOLLOW_RANGE, 40.0)
                .add(Attributes.STEP_HEIGHT, 1.5);
    }

    // --- overridable -------------------------------------------------------

    /** The rare treasure this lord drops when slain. */
    protected abstract ItemStack treasure();

    /** A lord is demonic: Holy weapons sear it for {@link #HOLY_TAKEN}. */
    public float holyMultiplier() {
        return HOLY_TAKEN;
    }

    // --- summoning ---------------------------------------------------------

    /** The owner's living lord of this species nearby, or null. */
    @Nullable
    public static EvilLordEntity of(ServerPlayer owner, EntityType<?> type) {
        // Searches 96 blocks around the owner, so a lord left farther away is not found and a
        // second one can be summoned.
        return owner.serverLevel()
                .getEntitiesOfClass(EvilLordEntity.class, owner.getBoundingBox().inflate(96),
                        e -> e.isAlive() && e.getType() == type && owner.getUUID().equals(e.getOwnerUUID()))
                .stream().findFirst().orElse(null);
    }

    /** Summons the lord of {@code type} in front of the owner, unless one is already out. */
    public static boolean summon(ServerPlayer owner, EntityType<? extends EvilLordEntity> type) {
        if (of(owner, type) != null) {
            owner.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
            return false;
        }
        double yaw = Math.toRadians(owner.getYRot());
        // Three blocks ahead along the owner's facing: in vanilla, yaw 0 faces +Z, hence minus sin
        // for X and plus cos for Z.
        Vec3 front = new Vec3(owner.getX() - Math.sin(yaw) * 3.0, owner.getY(),
                owner.getZ() + Math.cos(yaw) * 3.0);
        return spawn(owner, type, front, DURATION) != null;
    }

    /** Spawns one lord owned by and anchored on the owner. */
    @Nullable
    public static EvilLordEntity spawn(ServerPlayer owner, EntityType<? extends EvilLordEntity> type, Vec3 at, int duration) {
        return spawn(owner, owner, type, at, duration);
    }

    /**
     * Spawns one lord at {@code at} (or on {@code anchor} if that spot is
     * blocked), owned by, levelled and empowered from {@code owner}. Flame,
     * smoke and sound mark its arrival.
     */
    @Nullable
    public static EvilLordEntity spawn(ServerPlayer owner, LivingEntity anchor,
                                       EntityType<? extends EvilLordEntity> type, Vec3 at, int duration) {
        ServerLevel level = (ServerLevel) anchor.level();
        EvilLordEntity lord = type.create(level);
        if (lord == null) return null;
        lord.moveTo(at.x, at.y, at.z, anchor.getYRot(), 0);
        // If the chosen spot is inside blocks, fall back to the anchor's own position rather than
        // fail.
        if (!level.noCollision(lord, lord.getBoundingBox())) {
            lord.moveTo(anchor.getX(), anchor.getY(), anchor.getZ(), anchor.getYRot(), 0);
        }
        lord.setYHeadRot(anchor.getYRot());
        lord.setOwnerUUID(owner.getUUID());
        // Set after the owner UUID so finalizeSpawn, if run, sees a summon and does not zero the
        // timer.
        lord.lifeTicks = duration;

        PlayerRpgData owned = owner.getData(ModAttachments.PLAYER_DATA);
        // Levelling and empowering change max health, so health is topped up only after both.
        MobLevelEvents.assignSummon(lord, owned.getLevel());
        ClassSummons.empower(owner, lord, false, false);
        lord.setHealth(lord.getMaxHealth());
        // Keeps a summon from despawning; removeWhenFarAway already returns false while it has an
        // owner.
        lord.setPersistenceRequired();
        level.addFreshEntity(lord);

        Vec3 p = lord.position();
        level.sendParticles(ParticleTypes.FLAME, p.x, p.y + 1.0, p.z, 60, 0.9, 1.4, 0.9, 0.05);
        level.sendParticles(ParticleTypes.LARGE_SMOKE, p.x, p.y + 0.5, p.z, 40, 1.0, 0.8, 1.0, 0.03);
        SpellFx.circle(level, p, Spell.School.SHADOW, 3.5F, 60);
        level.playSound(null, p.x, p.y, p.z, SoundEvents.EVOKER_PREPARE_SUMMON, SoundSource.PLAYERS, 1.2F, 0.5F);
        level.playSound(null, p.x, p.y, p.z, SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1.4F, 0.5F);
        return lord;
    }

    /** The lords that every armageddon calls, wrath first. */
    public static List<EntityType<? extends EvilLordEntity>> lordTypes() {
        // The order here sets each lord's slot in the armageddon arc.
        return List.of(ModEntities.WRATH.get(), ModEntities.GREED.get(), ModEntities.ENVY.get());
    }

    /**
     * Armageddon: calls every lord around the anchor, then a host of imps.
     * Returns how many were spawned.
     */
    public static int armageddon(ServerPlayer owner, LivingEntity anchor, int impCount, int duration) {
        int summoned = 0;
        List<EntityType<? extends EvilLordEntity>> types = lordTypes();
        for (int i = 0; i < types.size(); i++) {
            // Fan the lords out in an arc at the anchor's side.
            double yaw = Math.toRadians(anchor.getYRot() + 90.0F)
                    + (i - (types.size() - 1) / 2.0) * 0.9;
            Vec3 at = new Vec3(anchor.getX() + Math.cos(yaw) * 4.5, anchor.getY(),
                    anchor.getZ() + Math.sin(yaw) * 4.5);
            if (spawn(owner, anchor, types.get(i), at, duration) != null) summoned++;
        }
        // Then the imp host.
        summoned += RacialSummons.host(owner, anchor, ModEntities.IMP.get(), impCount, duration,
                Spell.School.SHADOW);
        return summoned;
    }

    /**
     * Rings {@code count} imps around this lord for its owner, living at least
     * as long as the lord has left. Returns how many were spawned.
     */
    protected int summonImps(int count) {
        // Needs an online owner; a wild lord or one whose owner is offline summons nothing.
        if (!(level() instanceof ServerLevel sl) || !(getOwnerPlayer() instanceof ServerPlayer owner)) {
            return 0;
        }
        int summoned = 0;
        for (int i = 0; i < count; i++) {
            RacialMinionEntity imp = ModEntities.IMP.get().create(sl);
            if (imp == null) continue;
            // Spaces imps evenly on a 2.5-block ring; count is at least 1 inside the loop, so no
            // division by zero.
            double yaw = (i / (double) count) * (Math.PI * 2);
            imp.moveTo(getX() + Math.cos(yaw) * 2.5, getY(), getZ() + Math.sin(yaw) * 2.5, getYRot(), 0);
            PlayerRpgData owned = owner.getData(ModAttachments.PLAYER_DATA);
            // At least 200 ticks, so imps from a lord near expiry (or a wild lord, whose timer is
            // 0) still live ten seconds.
            imp.setupSummon(owner, owned.getLevel(), Math.max(200, lifeTicks), i);
            sl.addFreshEntity(imp);
            sl.sendParticles(ParticleTypes.FLAME, imp.getX(), imp.getY() + 0.5, imp.getZ(), 10, 0.3, 0.4, 0.3, 0.02);
            summoned++;
        }
        if (summoned > 0) {
            playSound(SoundEvents.EVOKER_PREPARE_SUMMON, 1.0F, 0.7F);
        }
        return summoned;
    }

    // --- aggro -------------------------------------------------------------

    @Override
    protected PathNavigation createNavigation(Level level) {
        FlyingPathNavigation nav = new FlyingPathNavigation(this, level);
        nav.setCanOpenDoors(false);
        nav.setCanFloat(true);
        nav.setCanPassDoors(true);
        return nav;
    }

    @Override
    protected void registerGoals() {
        // Lower numbers win: staying afloat comes before melee, melee before following or
        // wandering.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.2, true));
        // Follow the owner while there is one.
        this.goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.1, 12.0F, 4.0F, 28.0F,
                () -> this.getOwnerUUID() != null));
        this.goalSelector.addGoal(7, new WaterAvoidingRandomFlyingGoal(this, 0.8));
        this.goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 12.0F));
        this.goalSelector.addGoal(9, new RandomLookAroundGoal(this));
        // Defend the owner and join the owner's fights.
        this.targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
        this.targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
        this.targetSelector.addGoal(3, new HurtByTargetGoal(this));
        // Summoned lords hunt mobs for their owner; wild ones hunt players.
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
                e -> !isWild() && AllyUtil.autoTarget(this, e)));
        this.targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> isWild()));
    }

    /** A lord without an owner is wild. */
    public boolean isWild() {
        return ownerId == null;
    }

    // --- spawning ----------------------------------------------------------

    /**
     * A wild lord is permanent, and one spawned from an egg is pinned against
     * despawning.
     */
    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
        // Runs after setOwnerUUID for summons, so only wild spawns reach this branch.
        if (ownerId == null) {
            // A wild lord never expires; only a summon runs a timer.
            lifeTicks = 0;
            if (EggSpawns.fromEgg(spawnType)) {
                setPersistenceRequired();
            }
        }
        return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
    }

    /** Natural spawns are rare and only where no other wild lord is near. */
    public static boolean checkNetherSpawn(EntityType<? extends EvilLordEntity> type, ServerLevelAccessor level,
                                           MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        // Peaceful and the base mob rules veto every spawn type.
        if (level.getDifficulty() == Difficulty.PEACEFUL
                || !Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) {
            return false;
        }
        // Only world spawns are thinned; spawners, eggs and commands skip the roll and the
        // solitude check.
        if (spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION) {
            // Passes when the roll is under 0.35, so about 35% of otherwise valid attempts
            // succeed.
            if (random.nextFloat() >= NETHER_SPAWN_CHANCE) return false;
            // Summoned lords do not block a wild spawn; only other wild lords within 128 blocks
            // do.
            return level.getEntitiesOfClass(EvilLordEntity.class, new AABB(pos).inflate(SOLITUDE),
                    EvilLordEntity::isWild).isEmpty();
        }
        return true;
    }

    // --- flight & lifetime --------------------------------------------------

    /** Airborne: not on the ground, not in water, not riding anything. */
    public boolean isFlying() {
        return !onGround() && !isInWater() && !isPassenger();
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide) return;
        // Wing beats while airborne.
        if (isFlying() && tickCount % 14 == 0) {
            playSound(SoundEvents.ENDER_DRAGON_FLAP, 0.6F, 1.1F);
        }
        // A wild lord never expires; only a summon counts its time down.
        if (lifeTicks > 0 && --lifeTicks == 0) {
            if (level() instanceof ServerLevel sl) {
                sl.sendParticles(ParticleTypes.FLAME, getX(), getY() + 1.5, getZ(), 50, 0.8, 1.4, 0.8, 0.05);
                sl.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(), 40, 0.8, 1.2, 0.8, 0.03);
            }
            playSound(SoundEvents.BLAZE_DEATH, 1.2F, 0.5F);
            // Discarded rather than killed, so die and its drops never run for an expiry.
            discard();
        }
    }

    // --- summon loyalty ----------------------------------------------------

    /** Blows from shielded allies don't land unless they bypass invulnerability. */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Damage without a source entity, such as lava or void, always goes through.
        if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
                && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
            return false;
        }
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

    /** Only a wild lord despawns at a distance. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return isWild();
    }

    @Override
    public boolean shouldDespawnInPeaceful() {
        return isWild();
    }

    @Override
    protected int getBaseExperienceReward() {
        return isWild() ? WILD_XP : 0;
    }

    // --- immunity ----------------------------------------------------------

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        return false;
    }

    @Override
    protected void checkFallDamage(double y, boolean onGround, BlockState state, BlockPos pos) {
    }

    // --- death & drops -----------------------------------------------------

    @Override
    public void die(DamageSource source) {
        // Read before super.die, which sets dead, so a repeated death call drops nothing twice.
        boolean wasDead = dead;
        super.die(source);
        if (wasDead || !(level() instanceof ServerLevel sl)) {
            return;
        }
        // Honors the doMobLoot game rule just as the vanilla loot path would.
        if (!sl.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            return;
        }

        // Only a living, non-allied killer earns a drop.
        if (!(source.getEntity() instanceof LivingEntity killer)
                || killer == this || AllyUtil.isAlly(this, killer)) {
            return;
        }
        // Two independent rolls: treasure at 5%, horn at 10%, both at 0.5%.
        if (random.nextFloat() < TREASURE_DROP_CHANCE) {
            spawnAtLocation(treasure());
        }
        if (random.nextFloat() < HORN_DROP_CHANCE) {
            spawnAtLocation(new ItemStack(ModItems.EVIL_LORD_HORN.get()));
        }
    }

    /** Drops come only from {@link #die}, not the vanilla table. */
    @Override
    protected boolean shouldDropLoot() {
        // Turns off the vanilla loot table so its drops never stack on the custom ones.
        return false;
    }

    // --- ownership ---------------------------------------------------------

    @Nullable
    @Override
    public UUID getOwnerUUID() {
        return ownerId;
    }

    @Override
    public void setOwnerUUID(@Nullable UUID uuid) {
        this.ownerId = uuid;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Omitted for wild lords, so on load the missing tag reads back as wild.
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("LifeTicks", lifeTicks);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        // Without a saved value, grant the default lifetime.
        this.lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : DURATION;
    }
}
