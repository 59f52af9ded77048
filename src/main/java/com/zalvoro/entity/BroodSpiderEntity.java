package com.zalvoro.entity;

import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.ArachnoidTraits;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RaceSkins;
import com.zalvoro.tribe.Tribe;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LeapAtTargetGoal;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Brood Spider — an arachnoid {@link RacialMinionEntity}.
 *
 * <p>Climbs walls, leaps at targets, ignores cobwebs and poison, and its bite poisons
 * the target with a chance to web it in place.
 */
public class BroodSpiderEntity extends RacialMinionEntity {

    /** Brood Spider's level. */
    public static final int LEVEL = 25;

    /** Ticks of poison the bite applies. */
    public static final int VENOM_TICKS = 100;

    /** Ticks of slowness applied when a bite webs the target. */
    public static final int WEB_TICKS = 60;

    /** Chance that a bite places a web at the target's position. */
    public static final float WEB_CHANCE = 0.2F;

    /** Climbing flag — set whenever horizontal collision is active. */
    private static final EntityDataAccessor<Byte> DATA_CLIMBING =
            SynchedEntityData.defineId(BroodSpiderEntity.class, EntityDataSerializers.BYTE);

    /** Variant index into the {@link Tribe#ARACHNOID} skins. */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(BroodSpiderEntity.class, EntityDataSerializers.INT);

    public BroodSpiderEntity(EntityType<? extends RacialMinionEntity> type, Level level) {
        super(type, level);
    }

    /** Brood spider minion stats with a one-block step height. */
    public static AttributeSupplier.Builder createAttributes() {
        return RacialMinionEntity.createAttributes(RacialMinionEntity.Kind.BROOD_SPIDER)
                .add(Attributes.STEP_HEIGHT, 1.0D);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_CLIMBING, (byte) 0);
        builder.define(DATA_VARIANT, 0);
    }

    /** Skin name picked from the arachnoid tribe's skins via {@link #DATA_VARIANT}. */
    public String variant() {
        String[] v = Tribe.ARACHNOID.skins;
        // floorMod keeps any saved or synced index inside the skin array, including negative
        // values. For example, -1 with 4 skins gives 3.
        return v[Math.floorMod(entityData.get(DATA_VARIANT), v.length)];
    }

    @Override
    public void setupSummon(LivingEntity owner, int casterLevel, int durationTicks, int companion) {
        super.setupSummon(owner, casterLevel, durationTicks, companion);
        // Arachnoid owners get a variant matching their own skin color; anyone else
        // gets a random one.
        int v = random.nextInt(Tribe.ARACHNOID.skins.length);
        if (owner instanceof Player p) {
            PlayerRpgData d = p.getData(ModAttachments.PLAYER_DATA);
            if (d.getRace() == Race.ARACHNOID) {
                v = RaceSkins.index(Tribe.ARACHNOID.skins, d.getSkinColor(), p.getUUID());
            }
        }
        entityData.set(DATA_VARIANT, v);
    }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
            MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        // The variant is set before super so that any spawn logic further up the hierarchy already
        // sees a skin; natural spawns always get a random one.
        entityData.set(DATA_VARIANT, random.nextInt(Tribe.ARACHNOID.skins.length));
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // Companions get the same level, difficulty and spawn data as the leader; the return value
        // of super is kept as this spawn's result.
        SpawnPacks.spawnCompanions(this, level, difficulty, spawnType, data);
        return result;
    }

    /** Spawns singly; companions are added by {@link SpawnPacks}. */
    @Override
    public int getMaxSpawnClusterSize() {
        return 1;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // Saved because the variant otherwise resets to 0 on reload; readAdditionalSaveData
        // restores it, and variant() wraps it into range.
        tag.putInt("Variant", entityData.get(DATA_VARIANT));
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        entityData.set(DATA_VARIANT, tag.getInt("Variant"));
    }

    // AI: wall-climbing navigation so paths can run up walls.
    @Override
    protected PathNavigation createNavigation(Level level) {
        return new WallClimberNavigation(this, level);
    }

    // AI: leaps at its target.
    @Override
    protected void registerGoals() {
        super.registerGoals();
        this.goalSelector.addGoal(1, new LeapAtTargetGoal(this, 0.4F));
    }

    // AI: sync wall contact each tick so {@link #onClimbable()} reports climbing.
    @Override
    public void tick() {
        super.tick();
        // Only the server writes the flag; clients read the synced value through onClimbable().
        if (!level().isClientSide) {
            this.entityData.set(DATA_CLIMBING, (byte)(this.horizontalCollision ? 1 : 0));
        }
    }

    @Override
    public boolean onClimbable() {
        return this.entityData.get(DATA_CLIMBING) != 0;
    }

    // AI: ally targets are dropped before the AI sees them.
    @Override
    public void setTarget(@Nullable LivingEntity target) {
        // The target is replaced with null, so an ally can never become the current target, even
        // when a goal or retaliation sets it.
        super.setTarget(target != null && AllyUtil.isAlly(this, target) ? null : target);
    }

    // Combat: never hurts allies.
    @Override
    public boolean doHurtTarget(Entity target) {
        return !AllyUtil.isAlly(this, target) && super.doHurtTarget(target);
    }

    // Combat: cobwebs don't slow the brood spider.
    @Override
    public void makeStuckInBlock(BlockState state, Vec3 motion) {
        if (!state.is(Blocks.COBWEB)) super.makeStuckInBlock(state, motion);
    }

    // Combat: immune to poison.
    @Override
    public boolean canBeAffected(MobEffectInstance effect) {
        if (effect.is(MobEffects.POISON)) return false;
        return super.canBeAffected(effect);
    }

    // Combat: the bite poisons the target and sometimes webs it in place, slowing it.
    @Override
    public void onMeleeHit(LivingEntity target) {
        target.addEffect(new MobEffectInstance(MobEffects.POISON, VENOM_TICKS, 0), this);
        // Poison is applied on both sides, but the web roll and block placement happen only on the
        // server.
        if (!(this.level() instanceof ServerLevel server)) return;
        // This passes about 20% of the time, since nextFloat() is in [0, 1).
        if (random.nextFloat() >= WEB_CHANCE) return;
        BlockPos at = target.blockPosition();
        // Slowness and the sound happen only when the web was actually placed at the target's
        // block.
        if (ArachnoidTraits.web(server, at, 120)) {
            // Amplifier 3 is Slowness IV, lasting 60 ticks (3 seconds).
            target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, WEB_TICKS, 3), this);
            server.playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.SPIDER_STEP, getSoundSource(), 1.0F, 0.6F);
        }
    }

    /** Spawn gate: never in peaceful; natural spawns in light only where block light is 0,
     *  with a 30 % chance. */
    public static boolean checkSpawn(EntityType<RacialMinionEntity> type, ServerLevelAccessor level,
            MobSpawnType spawnType, BlockPos pos, RandomSource random) {
        if (level.getDifficulty() == Difficulty.PEACEFUL) return false;
        if (!Mob.checkMobSpawnRules(type, level, spawnType, pos, random)) return false;
        boolean natural = spawnType == MobSpawnType.NATURAL || spawnType == MobSpawnType.CHUNK_GENERATION;
        // Natural and chunk-generation spawns in light that is too bright are not rejected
        // outright. They are still allowed with a 30% roll, but only where block light is 0, so
        // torches and lamps always block them.
        if (natural && !Monster.isDarkEnoughToSpawn(level, pos, random)) {
            return level.getBrightness(LightLayer.BLOCK, pos) == 0 && random.nextFloat() < 0.3F;
        }
        // Spawner, egg, command and other non-natural spawns skip the darkness check.
        return true;
    }

    // SFX: spider footsteps.
    @Override
    protected void playStepSound(BlockPos pos, BlockState state) {
        playSound(SoundEvents.SPIDER_STEP, 0.15F, 0.8F);
    }
}
