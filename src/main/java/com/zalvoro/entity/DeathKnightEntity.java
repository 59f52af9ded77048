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

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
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
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.ItemAbilities;

/**
 * The Death-Knight: an undead knight wielding a black great blade, with a
 * heavy frontal cleave, a chance-based shield guard against hits from the
 * front, and a one-time last stand that leaves it at one health point
 * instead of dying.
 *
 * <p>When summoned it follows and defends its owner, assists the owner's
 * attacks and expires after its summon duration. Wild ones hunt players,
 * iron golems and other prey.</p>
 */
public class DeathKnightEntity extends Monster implements IOwnedMinion, MeleeHits.Striker, ClassedMob {

	/** Combat class: knight. */
	@Override public RpgClass rpgClass() { return RpgClass.KNIGHT; }

	/** Ticks of shield-guard left (client reads it to raise the shield). */
	private static final EntityDataAccessor<Integer> GUARD_TICKS =
			SynchedEntityData.defineId(DeathKnightEntity.class, EntityDataSerializers.INT);

	/** Entity event: play the cleave swing animation on the client. */
	public static final byte CLEAVE_EVENT = 4;
	/** Ticks between the cleave's start and the server landing the hit. */
	public static final int CLEAVE_WINDUP = 10;
	/** Ticks between cleaves. */
	public static final int CLEAVE_COOLDOWN = 160;
	/** Experience dropped by an unowned knight. */
	public static final int WILD_XP = 40;

	@Nullable
	private UUID ownerId;
	private int lifeTicks = -1;
	private boolean lastStandUsed = false;
	private int guardCooldown = 0;    // server: ticks until the shield-guard can fire again
	private int shieldDisabled = 0;   // server: ticks the shield is cracked by an axe blow
	private int cleaveCooldown = 60;  // server: ticks until the next heavy cleave
	private int cleaveTimer = 0;      // server: cleave windup countdown
	private int cleaveAnim = 0;       // client: cleave swing-animation progress

	/**
	 * Always right-handed.
	 */
	@Override public boolean isLeftHanded() { return false; }


	public DeathKnightEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.xpReward = WILD_XP;
		holdBlade();
		// Runs after the blade is in hand, so it acts on the held blade.
		HeldWeapons.neutralize(this, WeaponDef.DEATH_KNIGHT_BLADE, false);
	}

	/** Puts the death-knight blade in the main hand. */
	private void holdBlade() {
		HeldWeapons.hold(this, EquipmentSlot.MAINHAND, ModItems.DEATH_KNIGHT_BLADE.get());
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 110.0)
				.add(Attributes.ATTACK_DAMAGE, 16.0)
				.add(Attributes.ATTACK_KNOCKBACK, 0.6)
				.add(Attributes.ARMOR, 14.0)
				.add(Attributes.ARMOR_TOUGHNESS, 5.0)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
				.add(Attributes.MOVEMENT_SPEED, 0.25)
				.add(Attributes.STEP_HEIGHT, 1.0)
				.add(Attributes.FOLLOW_RANGE, 32.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(GUARD_TICKS, 0);
	}

	/** Binds the knight to its summoner, scales it to the caster level and sets its lifetime. */
	public void setupSummon(LivingEntity owner, int casterLevel, int durationTicks) {
		setOwnerUUID(owner.getUUID());
		this.lifeTicks = durationTicks;
		MobLevelEvents.assignSummon(this, casterLevel);
		// Runs after level assignment so health fills to the scaled maximum.
		setHealth(getMaxHealth());
		// Summons must not despawn before their lifetime ends.
		setPersistenceRequired();
	}

	@Override
	protected void registerGoals() {
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.15, true));
		// The follow goal runs only while the knight has an owner.
		goalSelector.addGoal(6, new FollowOwnerGoal(this, this, 1.1, 10f, 4f, 24f,
				() -> getOwnerUUID() != null));
		goalSelector.addGoal(7, new WaterAvoidingRandomStrollGoal(this, 0.8));
		goalSelector.addGoal(8, new LookAtPlayerGoal(this, Player.class, 8f));
		goalSelector.addGoal(9, new RandomLookAroundGoal(this));
		targetSelector.addGoal(1, new OwnerTargetGoals.DefendOwner(this, this));
		targetSelector.addGoal(2, new OwnerTargetGoals.AssistOwner(this, this));
		targetSelector.addGoal(3, new HurtByTargetGoal(this));
		// Owned knights pick mob targets through the ally rules. Wild knights use the three goals
		// below instead.
		targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, Mob.class, 10, true, false,
				e -> getOwnerUUID() != null && AllyUtil.autoTarget(this, e)));
		targetSelector.addGoal(5, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
				e -> getOwnerUUID() == null));
		targetSelector.addGoal(6, new NearestAttackableTargetGoal<>(this, IronGolem.class, 10, true, false,
				e -> getOwnerUUID() == null));
		targetSelector.addGoal(7, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, true, false,
				e -> getOwnerUUID() == null && UndeadHostility.isPrey(this, e)));
	}

	/** True while the shield guard is up (client raises the shield). */
	public boolean isGuarding() {
		return entityData.get(GUARD_TICKS) > 0;
	}

	// Cleave swing progress from 0 to 1 over 18 ticks, started on receipt of {@link #CLEAVE_EVENT}.
	public float getCleaveProgress(float partialTick) {
		// Progress runs from 0 to 1 as cleaveAnim falls from 18. For example, cleaveAnim 9 with
		// partialTick 0 gives 0.5.
		return cleaveAnim <= 0 ? 0 : 1 - (cleaveAnim - partialTick) / 18f;
	}

	// Fixed melee swing duration of 10 ticks.
	public int getCurrentSwingDuration() { return 10; }

	@Override
	public void handleEntityEvent(byte id) {
		// 18 matches the divisor in getCleaveProgress.
		if (id == CLEAVE_EVENT) cleaveAnim = 18;
		else super.handleEntityEvent(id);
	}

	@Override
	public void tick() {
		super.tick();
		if (level().isClientSide) {
			// The animation counter exists only on the client. The server never sets it.
			if (cleaveAnim > 0) cleaveAnim--;
			return; // client mirrors the guard pose off the synced entity data
		}
		// The blade stays in hand — the knight never fights barehanded.
		if ((tickCount % 20) == 0 && getMainHandItem().isEmpty()) holdBlade();
		// The guard counter lives in synced data, so only the server decrements it. The client
		// reads isGuarding().
		int guard = entityData.get(GUARD_TICKS);
		if (guard > 0) entityData.set(GUARD_TICKS, guard - 1);
		if (guardCooldown > 0) guardCooldown--;
		if (shieldDisabled > 0) shieldDisabled--;
		// Summon duration elapsed — fade away.
		if (lifeTicks > 0 && --lifeTicks == 0) {
			// lifeTicks of -1 means no time limit. Only positive values count down, and the knight
			// is removed on the tick the count reaches 0.
			if (level() instanceof ServerLevel sl) {
				sl.sendParticles(ParticleTypes.SOUL, getX(), getY() + 1.0, getZ(), 20, 0.4, 0.8, 0.4, 0.02);
			}
			discard();
		}
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		// Counts down every AI step, so the first cleave is possible after the initial 60 ticks.
		if (cleaveCooldown > 0) cleaveCooldown--;
		LivingEntity target = getTarget();
		// While winding up, no new cleave can start. The blow lands even if the target has died or
		// left.
		if (cleaveTimer > 0) {
			if (--cleaveTimer == 0) performCleave();
		} else if (cleaveCooldown <= 0 && target != null && target.isAlive()
				&& distanceToSqr(target) < 25) {
			// 25 is a squared distance, so the cleave starts within 5 blocks. The cooldown is set
			// at the start of the windup. Of its 160 ticks, 10 pass before the blow lands.
			cleaveTimer = CLEAVE_WINDUP;
			cleaveCooldown = CLEAVE_COOLDOWN;
			level().broadcastEntityEvent(this, CLEAVE_EVENT); // client starts the swing animation
			playSound(SoundEvents.WITHER_SKELETON_AMBIENT, 1.5f, 0.5f);
		}
	}

	/** The heavy cleave: a wide sweep through the front arc. */
	private void performCleave() {
		if (!(level() instanceof ServerLevel sl)) return;
		Vec3 look = Vec3.directionFromRotation(0, getYRot());
		// 90% of attack damage. With the base 16 that is 14.4, before any level scaling.
		float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE) * 0.9f;
		for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class,
				getBoundingBox().inflate(4.5, 1.0, 4.5))) {
			if (e == this || !e.isAlive() || AllyUtil.isAlly(this, e)) continue;
			// Wild knights cut only their target or prey. Owned knights cut enemies, their target,
			// and mobs targeting one of their allies. Allies are skipped before this.
			boolean prey = getOwnerUUID() == null
					? (e == getTarget() || UndeadHostility.isPrey(this, e))
					: (e instanceof Enemy || e == getTarget()
							|| (e instanceof Mob m && m.getTarget() != null
									&& AllyUtil.isAlly(this, m.getTarget())));
			if (!prey) continue;
			Vec3 to = e.position().subtract(position());
			double dist = Math.sqrt(to.x * to.x + to.z * to.z); // horizontal distance
			// The box is inflated 4.5 on each side, so corners reach farther. This trims the sweep
			// to a 4.5-block horizontal circle.
			if (dist > 4.5) continue;
			// The ratio is the cosine between facing and target. 0.5 admits 60° on each side of
			// the look direction. Targets within 0.01 horizontally are always hit, which avoids
			// dividing by zero.
			if (dist > 0.01 && (to.x * look.x + to.z * look.z) / dist < 0.5) continue; // front ~120°
			// Knockback and slowness apply only if the hit lands. Slowness here is amplifier 1 for
			// 40 ticks.
			if (MeleeHits.special(this, () -> e.hurt(damageSources().mobAttack(this), damage))) {
				e.knockback(0.6, -look.x, -look.z);
				e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 1), this);
			}
		}
		for (int i = -3; i <= 3; i++) {
			float a = getYRot() + i * 20f;
			Vec3 d = Vec3.directionFromRotation(0, a);
			sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX() + d.x * 2.8, getY() + 1.2,
					getZ() + d.z * 2.8, 3, 0.15, 0.2, 0.15, 0.01);
		}
		sl.sendParticles(ParticleTypes.SWEEP_ATTACK, getX() + look.x * 2.3, getY() + 1.4,
				getZ() + look.z * 2.3, 1, 0.0, 0.0, 0.0, 0.0);
		level().playSound(null, getX(), getY(), getZ(), SoundEvents.PLAYER_ATTACK_SWEEP,
				SoundSource.HOSTILE, 1.2f, 0.6f);
	}

	/** The knight's blow slows its target. */
	@Override
	public void onMeleeHit(LivingEntity target) {
		playSound(SoundEvents.PLAYER_ATTACK_STRONG, 1.0f, 0.6f);
		target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 0), this);
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		// Hits from sources the ally check shields are dropped whole, unless the damage bypasses
		// invulnerability.
		if (source.getEntity() != null && AllyUtil.shielded(this, source.getEntity())
				&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
		// Shield guard first: a successful guard blocks the whole hit.
		if (!level().isClientSide && tryGuard(source)) return false;
		// Last stand: once, a killing blow leaves it at one health point instead.
		if (!level().isClientSide && !lastStandUsed && amount >= getHealth()
				&& !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) {
			lastStandUsed = true;
			// Keeps exactly one health point: at 30 health the hit becomes 29. At one health or
			// less it becomes 0, and Math.max keeps the amount from going negative. The flag is
			// set first, so this happens only once per knight, and it is saved as "LastStand" so a
			// reload does not grant it again.
			amount = Math.max(0.0f, getHealth() - 1.0f);
			level().playSound(null, getX(), getY(), getZ(),
					SoundEvents.WITHER_SKELETON_AMBIENT, SoundSource.HOSTILE, 1.5f, 0.5f);
			if (level() instanceof ServerLevel sl) {
				sl.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 1.0, getZ(),
						30, 0.5, 1.0, 0.5, 0.05);
			}
		}
		return super.hurt(source, amount);
	}

	/**
	 * Knight shield guard: a hit from the front may be blocked entirely
	 * (returns true). Not available while on cooldown, while the shield is
	 * disabled, or while winding up a cleave; hits that bypass shields or
	 * invulnerability are never blocked. An axe-wielding attacker whose blow
	 * is blocked disables the shield for a while.
	 */
	private boolean tryGuard(DamageSource source) {
		if (guardCooldown > 0 || shieldDisabled > 0 || cleaveTimer > 0) return false; // winding the cleave outranks the guard
		if (source.is(DamageTypeTags.BYPASSES_SHIELD)
				|| source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
		Vec3 from = source.getSourcePosition();
		if (from == null) return false;
		Vec3 look = Vec3.directionFromRotation(0, yBodyRot);
		Vec3 to = from.subtract(position());
		double len = Math.sqrt(to.x * to.x + to.z * to.z);   // horizontal direction only
		// A cosine of 0.3 allows roughly 72° on each side of the body facing. A source straight
		// above or below (horizontal length under 0.01) is never guarded.
		if (len < 0.01 || (to.x * look.x + to.z * look.z) / len < 0.3) return false;
		// Projectiles are blocked more often than melee blows.
		boolean projectile = source.getDirectEntity() instanceof Projectile;
		// Block chance is 60% for projectiles and 35% for other hits. A failed roll leaves the
		// cooldown untouched, so the next hit rolls again.
		if (getRandom().nextFloat() >= (projectile ? 0.6f : 0.35f)) return false;
		// Raises the synced shield pose for 12 ticks. The 30-tick cooldown outlasts it, so guards
		// cannot chain back to back.
		entityData.set(GUARD_TICKS, 12);
		guardCooldown = 30;
		level().broadcastEntityEvent(this, (byte) 29);
		// An axe blow cracks the raised shield.
		if (source.getDirectEntity() instanceof LivingEntity le
				&& le.getMainHandItem().canPerformAction(ItemAbilities.AXE_DIG)) {
			// 100 ticks without guarding, counted down in tick().
			shieldDisabled = 100;
			level().broadcastEntityEvent(this, (byte) 30);
		}
		return true;
	}

	@Override
	public boolean canBeAffected(MobEffectInstance effect) {
		if (effect.is(MobEffects.WITHER)) return false; // the raised are already the dead
		return super.canBeAffected(effect);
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
	protected boolean shouldDropLoot() { return getOwnerUUID() == null && super.shouldDropLoot(); }

	@Override
	protected boolean shouldDespawnInPeaceful() { return getOwnerUUID() == null; }

	@Override
	public boolean removeWhenFarAway(double distance) {
		// Owned knights are never removed for distance.
		return getOwnerUUID() == null && super.removeWhenFarAway(distance);
	}

	@Override protected SoundEvent getAmbientSound() { return SoundEvents.WITHER_SKELETON_AMBIENT; }
	@Override protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.WITHER_SKELETON_HURT; }
	@Override protected SoundEvent getDeathSound() { return SoundEvents.WITHER_SKELETON_DEATH; }

	/** A deeper voice. */
	@Override
	public float getVoicePitch() { return super.getVoicePitch() * 0.7f; }

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		playSound(SoundEvents.WITHER_SKELETON_STEP, 0.2f, 0.8f);
		// Armour clank on each step.
		playSound(SoundEvents.ARMOR_EQUIP_NETHERITE.value(), 0.12f,
				0.7f + getRandom().nextFloat() * 0.2f);
	}

	@Nullable
	@Override
	public UUID getOwnerUUID() { return ownerId; }

	@Override
	public void setOwnerUUID(@Nullable UUID uuid) {
		this.ownerId = uuid;
		// Owned knights give no experience, and clearing the owner restores the wild reward.
		// Because both save and load go through here, the reward always matches the owner state.
		this.xpReward = uuid == null ? WILD_XP : 0;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		if (ownerId != null) tag.putUUID("Owner", ownerId);
		tag.putInt("LifeTicks", lifeTicks);
		tag.putBoolean("LastStand", lastStandUsed);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// Goes through setOwnerUUID so the experience reward follows the saved owner.
		setOwnerUUID(tag.hasUUID("Owner") ? tag.getUUID("Owner") : null);
		// Without a saved value the knight gets no time limit (-1).
		this.lifeTicks = tag.contains("LifeTicks") ? tag.getInt("LifeTicks") : -1;
		this.lastStandUsed = tag.getBoolean("LastStand");
		// Stored gear is shed: all armour slots and the offhand are cleared,
		// and the blade is restored to the main hand.
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			// Hand slots are skipped here. The offhand is cleared just below, and the main hand is
			// reset by holdBlade.
			if (slot.getType() != EquipmentSlot.Type.HAND && !getItemBySlot(slot).isEmpty())
				setItemSlot(slot, ItemStack.EMPTY);
		}
		if (!getOffhandItem().isEmpty()) setItemSlot(EquipmentSlot.OFFHAND, ItemStack.EMPTY);
		holdBlade();
	}

	@Override
	public boolean checkSpawnRules(LevelAccessor level, MobSpawnType spawnType) {
		// Spawn rules always pass for this type.
		return true;
	}
}
