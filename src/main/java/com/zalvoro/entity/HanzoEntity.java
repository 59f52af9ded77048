/*
 * Hanzo is an undead assassin mob that fights with a katana and shadow dagger and hides under an
 * infinite invisibility effect whenever it wants to be a shadow. A landed melee hit reveals it for
 * REVEAL_TICKS, and a hit made while hidden counts as an ambush with a damage multiplier of 2.
 * Each server AI step counts down three timers and then toggles invisibility. With a live target,
 * it either teleports behind a distant target or, below half health, throws a smoke bomb. The
 * client keeps a ring buffer of ghost positions fed by movement and the step event, summon creates
 * three owned copies, and checkSpawn allows one wild Hanzo per level.
 */
package com.zalvoro.entity;

import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModEntities;
import com.zalvoro.registry.ModItems;
import com.zalvoro.registry.ModParticles;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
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
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public class HanzoEntity extends KatzeUndeadEntity {

  @Override
  public RpgClass rpgClass() {
    return RpgClass.ASSASSIN;
  }

  public static final int LEVEL = 80;
  /**
   * Passed to the parent constructor alongside the entity type and level.
   */
  public static final int WILD_XP = 120;

  /** Ticks Hanzo stays visible after landing a melee hit. */
  public static final int REVEAL_TICKS = 160;

  /**
   * Ticks between shadow steps; stepCooldown starts at 40, so the first step can come 40 AI steps
   * after creation.
   */
  public static final int STEP_COOLDOWN = 100;
  /**
   * Ticks between smoke bombs; smokeCooldown starts at 0, so one can be thrown as soon as health
   * drops below half.
   */
  public static final int SMOKE_COOLDOWN = 400;
  public static final float AMBUSH_DAMAGE = 2.0F;
  public static final int SCROLL_COUNT = 3;
  /**
   * Lifetime in ticks handed to setupSummon for each scroll summon.
   */
  public static final int SCROLL_DURATION = 1200;

  /** Entity event id: spawn a shadow ghost at the mob's current position. */
  public static final byte STEP_EVENT = 4;

  /**
   * Synced to clients; true only for the first copy made by summon, and saved as "Leader".
   */
  private static final EntityDataAccessor<Boolean> LEADER =
      SynchedEntityData.defineId(HanzoEntity.class, EntityDataSerializers.BOOLEAN);

  /** Server: remaining ticks before Hanzo may vanish again. */
  private int revealTicks = 0;
  private int stepCooldown = 40;
  private int smokeCooldown = 0;
  /**
   * Flipped on every swing this class makes itself, so hits alternate main, off, main, off.
   */
  private boolean offHandNext = false;

  // -----------------------------------------------------------------
  // Shadow step ghosts (client)
  // -----------------------------------------------------------------

  public static final int TRAIL = 6;
  /**
   * Ghost ages count up to this value and then stop.
   */
  public static final int GHOST_LIFE = 10;
  /**
   * Ring buffer of ghost positions as x, y, z, indexed together with trailYaw and trailAge;
   * trailNext is the slot written next.
   */
  public final double[][] trail = new double[TRAIL][3];
  public final float[] trailYaw = new float[TRAIL];
  public final int[] trailAge = new int[TRAIL];
  private int trailNext = 0;

  public HanzoEntity(EntityType<? extends Monster> type, Level level) {
    super(type, level, WILD_XP);
    // Every slot starts at MAX_VALUE, which is already past GHOST_LIFE, so empty slots count as
    // expired and clientTick never increments them.
    Arrays.fill(trailAge, Integer.MAX_VALUE);
  }

  public static AttributeSupplier.Builder createAttributes() {
    return Monster.createMonsterAttributes()
        .add(Attributes.MAX_HEALTH, 100.0)
        .add(Attributes.ATTACK_DAMAGE, 12.0)
        .add(Attributes.ATTACK_KNOCKBACK, 0.2)
        .add(Attributes.ARMOR, 6.0)
        .add(Attributes.ARMOR_TOUGHNESS, 2.0)
        .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
        .add(Attributes.MOVEMENT_SPEED, 0.36)
        .add(Attributes.STEP_HEIGHT, 1.0)
        .add(Attributes.FOLLOW_RANGE, 40.0);
  }

  @Override
  protected void defineSynchedData(SynchedEntityData.Builder builder) {
    super.defineSynchedData(builder);
    builder.define(LEADER, false);
  }

  public boolean isLeader() {
    return entityData.get(LEADER);
  }

  public void setLeader(boolean leader) {
    entityData.set(LEADER, leader);
  }

  // Shadow assassins stalk a marked target, not the wild population.
  @Override
  protected boolean huntsLiving() {
    return false;
  }

  @Override
  protected void addAttackGoals() {
    // no LeapAtTarget here: teleports do the closing.
    goalSelector.addGoal(2, new TwinBladesGoal(this));
  }

  // -----------------------------------------------------------------
  // Twin Blades
  // -----------------------------------------------------------------

  static final class TwinBladesGoal extends MeleeAttackGoal {
    /**
     * Ticks between this goal's own swings when the better-mob combat pack is absent.
     */
    private static final int INTERVAL = 10;

    private final HanzoEntity hanzo;
    private int cooldown;

    TwinBladesGoal(HanzoEntity hanzo) {
      // Speed modifier 1.3, and true keeps chasing the target even when it can't be seen.
      super(hanzo, 1.3, true);
      this.hanzo = hanzo;
    }

    @Override
    public void start() {
      super.start();
      // Cleared on start so the first swing of a new chase isn't delayed.
      cooldown = 0;
    }

    @Override
    public void tick() {
      // Counted down before super.tick, which is where the parent decides whether to attack this
      // tick.
      if (cooldown > 0) {
        cooldown--;
      }
      super.tick();
    }

    // Hand alternation + own swing cooldown only without the better-mob
    // combat pack.
    @Override
    protected void resetAttackCooldown() {
      super.resetAttackCooldown();
      // Sets this goal's own counter as well as the parent's, so both timing paths restart.
      cooldown = INTERVAL;
    }

    @Override
    protected boolean isTimeToAttack() {
      return MeleeHits.betterMobCombat() ? super.isTimeToAttack() : cooldown <= 0;
    }

    @Override
    protected void checkAndPerformAttack(LivingEntity target) {
      if (MeleeHits.betterMobCombat()) {
        super.checkAndPerformAttack(target);
        return;
      }
      if (!canPerformAttack(target)) {
        return;
      }
      // Reset before swinging, so the next own swing comes INTERVAL ticks later.
      resetAttackCooldown();
      InteractionHand hand = hanzo.offHandNext ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
      hanzo.offHandNext = !hanzo.offHandNext;
      mob.swing(hand);
      mob.doHurtTarget(target);
    }
  }

  @Override
  @Nullable
  public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
      MobSpawnType spawnType, @Nullable SpawnGroupData data) {
    // Weapons are set after the parent finishes, so the twin blades stay in place whatever the
    // parent put in the hand slots.
    SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
    arm();
    return result;
  }

  /**
   * Called from finalizeSpawn, populateDefaultEquipmentSlots and summon, because a freshly created
   * entity has no spawn equipment.
   */
  void arm() {
    setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.weapon(WeaponDef.KATANA)));
    setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(ModItems.weapon(WeaponDef.SHADOW_DAGGER)));
    // the blades never drop.
    setDropChance(EquipmentSlot.MAINHAND, 0.0F);
    setDropChance(EquipmentSlot.OFFHAND, 0.0F);
  }

  // Default equipment is always the twin blades.
  @Override
  protected void populateDefaultEquipmentSlots(RandomSource random, DifficultyInstance difficulty) {
    arm();
  }

  // Twin blades: MAIN is the katana, always on the right.
  @Override
  public boolean isLeftHanded() {
    return false;
  }

  // -----------------------------------------------------------------
  // The shadow
  // -----------------------------------------------------------------

  /** Not recently revealed, and either wild or fighting: become a shadow. */
  private boolean wantsShadow() {
    if (revealTicks > 0) {
      return false;
    }
    // tamed ones only vanish while actually fighting.
    return getOwnerUUID() == null || (getTarget() != null && getTarget().isAlive());
  }

  private void vanish() {
    // Duration -1 makes the effect infinite, with no ambient flag and no particles. The infinite
    // duration is how customServerAiStep tells this effect apart from timed invisibility.
    addEffect(new MobEffectInstance(MobEffects.INVISIBILITY, -1, 0, false, false));
  }

  private void reveal() {
    // The timer is set before the effect is removed, so wantsShadow returns false for the next 160
    // ticks; without it the next AI step would vanish again at once.
    revealTicks = REVEAL_TICKS;
    removeEffect(MobEffects.INVISIBILITY);
  }

  private boolean hidden() {
    return hasEffect(MobEffects.INVISIBILITY);
  }

  // -----------------------------------------------------------------
  // Tick
  // -----------------------------------------------------------------

  @Override
  public void tick() {
    super.tick();
    if (level().isClientSide) {
      clientTick();
    }
  }

  @Override
  protected void customServerAiStep() {
    super.customServerAiStep();
    if (revealTicks > 0) {
      revealTicks--;
    }
    if (stepCooldown > 0) {
      stepCooldown--;
    }
    if (smokeCooldown > 0) {
      smokeCooldown--;
    }

    boolean shadow = wantsShadow();
    // The smoke puff marks the moment of vanishing.
    if (shadow && !hidden()) {
      vanish();
      if (level() instanceof ServerLevel server) {
        server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 1.0, getZ(),
            12, 0.4, 0.8, 0.4, 0.01);
      }
    } else if (!shadow && hidden()
        // only undo our own infinite invisibility, timed effects stay
        && getEffect(MobEffects.INVISIBILITY).isInfiniteDuration()) {
      removeEffect(MobEffects.INVISIBILITY);
    }

    LivingEntity target = getTarget();
    // Teleports and smoke bombs both need a live target.
    if (target == null || !target.isAlive()) {
      return;
    }

    // Squared distance: 16 means 4 blocks and 24*24 means 24 blocks. Because of the else-if, a
    // ready step wins over smoke. For example, at 49/100 health and 10 blocks away with both
    // cooldowns ready, Hanzo steps and the smoke bomb waits.
    double d2 = distanceToSqr(target);
    if (stepCooldown <= 0 && d2 > 16.0 && d2 < 24.0 * 24.0) {
      shadowStep(target);
    } else if (smokeCooldown <= 0 && getHealth() < getMaxHealth() * 0.5F) {
      smokeBomb();
    }
  }

  /** 1.5 blocks behind the target, facing its back. */
  private void shadowStep(LivingEntity target) {
    // Set before the collision check, so a blocked destination still costs the full cooldown.
    stepCooldown = STEP_COOLDOWN;
    // Points along the target's horizontal facing, reversed and scaled, so the destination lies
    // 1.5 blocks behind it; its height stays the target's.
    Vec3 back = Vec3.directionFromRotation(0, target.getYRot()).scale(-1.5);
    Vec3 dest = target.position().add(back.x, 0, back.z);

    // The current bounding box is shifted by the teleport offset to test the destination for
    // collisions.
    if (!level().noCollision(this, getBoundingBox().move(dest.subtract(position())))) {
      return;
    }
    Vec3 from = position();
    // Broadcast before teleporting, so clients record the ghost at the old position.
    level().broadcastEntityEvent(this, STEP_EVENT);
    teleportTo(dest.x, dest.y, dest.z);
    // Copying the target's yaw to body and head leaves Hanzo facing the target's back.
    setYRot(target.getYRot());
    setYHeadRot(target.getYRot());
    yBodyRot = target.getYRot();
    if (level() instanceof ServerLevel server) {
      server.sendParticles(ParticleTypes.LARGE_SMOKE, from.x, from.y + 1.0, from.z,
          14, 0.3, 0.8, 0.3, 0.01);
      server.sendParticles(ModParticles.SHADOW_MOTE.get(), dest.x, dest.y + 1.0, dest.z,
          16, 0.4, 0.8, 0.4, 0.02);
    }
    playSound(SoundEvents.ENDERMAN_TELEPORT, 0.5F, 1.7F);
  }

  private void smokeBomb() {
    smokeCooldown = SMOKE_COOLDOWN;
    for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
        getBoundingBox().inflate(5.0), this::foe)) {
      e.addEffect(new MobEffectInstance(MobEffects.BLINDNESS, 60, 0), this);
      // they were coming for us, they will find smoke instead.
      if (e instanceof Mob m && m.getTarget() == this) {
        m.setTarget(null);
      }
    }
    // re-vanish (the ambush for whoever comes through the smoke)
    revealTicks = 0;
    vanish();
    // Amplifier 1 is Speed II, for 80 ticks.
    addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 80, 1, false, false));
    if (level() instanceof ServerLevel server) {
      server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, getX(), getY() + 1.0, getZ(),
          40, 1.6, 0.8, 1.6, 0.01);
      server.sendParticles(ParticleTypes.LARGE_SMOKE, getX(), getY() + 0.5, getZ(),
          30, 1.4, 0.5, 1.4, 0.02);
    }
    playSound(SoundEvents.FIRE_EXTINGUISH, 1.0F, 0.6F);
  }

  // -----------------------------------------------------------------
  // Combat behavior
  // -----------------------------------------------------------------

  @Override
  protected boolean foe(LivingEntity e) {
    // Owned Hanzos use the parent's foe rule unchanged.
    if (getOwnerUUID() != null) {
      return super.foe(e);
    }
    // wild: its target, any survival player, and any mob hunting it.
    if (e == this || !e.isAlive() || AllyUtil.isAlly(this, e)) {
      return super.foe(e);
    }
    // Players count only outside spectator and creative mode; a mob counts once it targets Hanzo.
    return e == getTarget()
        || (e instanceof Player p && !p.isSpectator() && !p.isCreative())
        || (e instanceof Mob m && m.getTarget() == this);
  }

  @Override
  public float meleeDamageMultiplier(LivingEntity target) {
    return hidden() ? AMBUSH_DAMAGE : 1.0F;
  }

  @Override
  public void onMeleeHit(LivingEntity target) {
    // Captured before reveal(), which removes the invisibility this check reads.
    boolean ambush = hidden();
    reveal();
    if (ambush) {
      playSound(SoundEvents.PLAYER_ATTACK_CRIT, 1.0F, 0.9F);
      if (level() instanceof ServerLevel server) {
        server.sendParticles(ParticleTypes.CRIT, target.getX(), target.getY() + target.getBbHeight() * 0.6,
            target.getZ(), 18, 0.3, 0.4, 0.3, 0.2);
      }
    }
    playSound(SoundEvents.PLAYER_ATTACK_SWEEP, 0.7F, 1.4F);
  }

  // -----------------------------------------------------------------
  // Client sync
  // -----------------------------------------------------------------

  @Override
  public void handleEntityEvent(byte id) {
    if (id == STEP_EVENT) {
      // leave a ghost where we were, then blink.
      addGhost(getX(), getY(), getZ(), yBodyRot);
    } else {
      super.handleEntityEvent(id);
    }
  }

  private void clientTick() {
    // Ages climb to GHOST_LIFE and stop there; expired slots are left untouched.
    for (int i = 0; i < TRAIL; i++) {
      if (trailAge[i] < GHOST_LIFE) {
        trailAge[i]++;
      }
    }
    // leave a ghost every other tick while moving fast enough.
    double dx = getX() - xo;
    double dz = getZ() - zo;
    // On even ticks, horizontal motion above 0.03 squared (about 0.17 blocks per tick) drops a
    // ghost at the previous tick's position and yaw.
    if (tickCount % 2 == 0 && dx * dx + dz * dz > 0.03) {
      addGhost(xo, yo, zo, yBodyRotO);
    }
  }

  private void addGhost(double x, double y, double z, float yaw) {
    int i = trailNext;
    // The oldest slot is overwritten: with trailNext at 5, slot 5 is written and trailNext wraps
    // to 0.
    trailNext = (trailNext + 1) % TRAIL;
    trail[i][0] = x;
    trail[i][1] = y;
    trail[i][2] = z;
    trailYaw[i] = yaw;
    trailAge[i] = 0;
  }

  // -----------------------------------------------------------------
  // Summoning
  // -----------------------------------------------------------------

  public static boolean summon(ServerPlayer p) {
    ServerLevel level = p.serverLevel();
    // Any owned Hanzo within 96 blocks of the player's box blocks a new summon.
    long mine = level.getEntitiesOfClass(HanzoEntity.class, p.getBoundingBox().inflate(96.0),
        e -> p.getUUID().equals(e.getOwnerUUID())).size();
    if (mine > 0) {
      p.displayClientMessage(Component.translatable("message.zalvoro.too_many_summons"), true);
      return false;
    }

    int ownerLevel = p.getData(ModAttachments.PLAYER_DATA).getLevel();
    for (int i = 0; i < SCROLL_COUNT; i++) {
      HanzoEntity h = ModEntities.HANZO.get().create(level);
      // A failed create skips only that copy; the method still returns true.
      if (h == null) {
        continue;
      }
      // Yaw plus 90 degrees points where the player faces. Offsets of -0.8, 0 and 0.8 radians fan
      // the three copies out 2.5 blocks ahead, with the middle one straight in front.
      double angle = Math.toRadians(p.getYRot()) + Math.PI / 2.0 + (i - 1.0) * 0.8;
      Vec3 at = p.position().add(Math.cos(angle) * 2.5, 0, Math.sin(angle) * 2.5);
      h.moveTo(at.x, p.getY(), at.z, p.getYRot(), 0.0F);
      // A blocked spot falls back to the player's own position.
      if (!level.noCollision(h, h.getBoundingBox())) {
        h.moveTo(p.getX(), p.getY(), p.getZ(), p.getYRot(), 0.0F);
      }
      h.setupSummon(p, ownerLevel, SCROLL_DURATION);
      h.setLeader(i == 0);
      h.arm();
      ClassSummons.empower(p, h, true, false);
      level.addFreshEntity(h);
      level.sendParticles(ParticleTypes.LARGE_SMOKE, h.getX(), h.getY() + 1.0, h.getZ(), 20, 0.4, 0.8, 0.4, 0.02);
      level.sendParticles(ModParticles.SHADOW_MOTE.get(), h.getX(), h.getY() + 1.0, h.getZ(), 16, 0.4, 0.8, 0.4, 0.02);
    }
    level.playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ENDERMAN_TELEPORT,
        SoundSource.PLAYERS, 0.8F, 0.6F);
    return true;
  }

  // Natural spawns: one wild assassin per level; tamed ones don't count.
  public static boolean checkSpawn(EntityType<? extends Monster> type, ServerLevelAccessor level,
      MobSpawnType spawnType, BlockPos pos, RandomSource random) {
    // The day or night check applies to every spawn type.
    if (!ModEntities.checkDayOrNightSpawn(type, level, spawnType, pos, random)) {
      return false;
    }
    // Only natural and chunk-generation spawns are capped; other spawn types skip the count.
    if (spawnType != MobSpawnType.NATURAL && spawnType != MobSpawnType.CHUNK_GENERATION) {
      return true;
    }
    // Counts living wild Hanzos across the whole server level; owned ones don't count toward the
    // cap.
    return level.getLevel().getEntities(ModEntities.HANZO.get(),
        (HanzoEntity h) -> h.isAlive() && h.getOwnerUUID() == null).isEmpty();
  }

  @Override
  public void addAdditionalSaveData(CompoundTag tag) {
    super.addAdditionalSaveData(tag);
    tag.putBoolean("Leader", isLeader());
    // Only the reveal timer is saved, so stepCooldown and smokeCooldown restart at 40 and 0 after
    // loading.
    tag.putInt("Reveal", revealTicks);
  }

  @Override
  public void readAdditionalSaveData(CompoundTag tag) {
    super.readAdditionalSaveData(tag);
    setLeader(tag.getBoolean("Leader"));
    revealTicks = tag.getInt("Reveal");
  }

  // -----------------------------------------------------------------
  // Sound
  // -----------------------------------------------------------------

  @Override
  protected SoundEvent getAmbientSound() {
    return null; // assassins do not idle.
  }

  @Override
  protected SoundEvent getHurtSound(DamageSource source) {
    return SoundEvents.PLAYER_HURT;
  }

  @Override
  protected SoundEvent getDeathSound() {
    return SoundEvents.WITHER_SKELETON_DEATH;
  }

  @Override
  public float getVoicePitch() {
    return super.getVoicePitch() * 0.6F;
  }

  @Override
  protected void playStepSound(BlockPos pos, BlockState state) {
    // A very quiet wool step at volume 0.05.
    playSound(SoundEvents.WOOL_STEP, 0.05F, 1.2F);
  }
}
