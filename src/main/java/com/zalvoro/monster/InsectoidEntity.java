/*
 * Runs a frost-wielding monster whose server tick picks special attacks and hands them to
 * FrostPowers, each scaled by a level read from the MOB_DATA attachment or falling back to LEVEL.
 * Cooldown counters drop by one every server tick. A breath countdown locks the mob into a
 * windup-then-release attack, and no other ability is chosen while it runs. Two synced values
 * reach clients: whether it is breathing and which skin it wears. The skin is rolled at spawn and
 * saved under the "Skin" key.
 */
package com.zalvoro.monster;

import com.zalvoro.combat.FrostPowers;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.MobLevelData;
import com.zalvoro.rpg.RaceSkins;

import javax.annotation.Nullable;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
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
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The Insectoid — a slow, heavily armoured level-40 brute that fights with
 * <b>frost</b>: a cold aura pulsed once a second, a cone of freezing breath,
 * ice pillars, thrown icicles and, below half health, diamond dust. All driven by
 * {@link com.zalvoro.combat.FrostPowers}, scaled by the mob's level.
 *
 * <p>It hunts players and iron golems. The named skins are
 * {@link com.zalvoro.rpg.RaceSkins#INSECTOID}.
 */
public class InsectoidEntity extends Monster {

	/**
	 * Fallback level used by mobLevel when the MOB_DATA attachment has no level assigned.
	 */
	public static final int LEVEL = 40;

	/**
	 * Set when a breath starts and cleared when its countdown reaches zero; isBreathing reads it
	 * on either side.
	 */
	private static final EntityDataAccessor<Boolean> DATA_BREATHING =
			SynchedEntityData.defineId(InsectoidEntity.class, EntityDataSerializers.BOOLEAN);
	/**
	 * Index into RaceSkins.INSECTOID, rolled in finalizeSpawn and persisted under "Skin".
	 */
	private static final EntityDataAccessor<Integer> DATA_SKIN =
			SynchedEntityData.defineId(InsectoidEntity.class, EntityDataSerializers.INT);

	/** Remaining breath ticks at which the breath is released. */
	private static final int BREATH_WINDUP = 12;

	/**
	 * These starting values delay the first breath, icicle and pillar after construction. The
	 * cooldowns are not saved, so a reloaded mob starts from them again; dustCooldown starts at 0,
	 * so dust is ready immediately.
	 */
	private int breathCooldown = 80;
	private int icicleCooldown = 60;
	private int pillarCooldown = 120;
	private int dustCooldown;
	/**
	 * Ticks left in the current breath; zero means no breath is in progress.
	 */
	private int breathTicks;

	public InsectoidEntity(EntityType<? extends Monster> type, Level level) {
		super(type, level);
		this.xpReward = 60;
		this.setCanPickUpLoot(false);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Monster.createMonsterAttributes()
				.add(Attributes.MAX_HEALTH, 120.0D)
				.add(Attributes.ATTACK_DAMAGE, 10.0D)
				.add(Attributes.ARMOR, 14.0D)
				.add(Attributes.ARMOR_TOUGHNESS, 6.0D)
				.add(Attributes.MOVEMENT_SPEED, 0.27D)
				.add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
				.add(Attributes.ATTACK_KNOCKBACK, 0.6D)
				.add(Attributes.FOLLOW_RANGE, 32.0D)
				.add(Attributes.STEP_HEIGHT, 1.0D);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_BREATHING, false);
		builder.define(DATA_SKIN, 0);
	}

	public int skinIndex() {
		return this.entityData.get(DATA_SKIN);
	}

	@Override
	public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			MobSpawnType spawnType, @Nullable SpawnGroupData spawnData) {
		// Rolls uniformly from 0 to RaceSkins.INSECTOID.length - 1.
		this.entityData.set(DATA_SKIN, level.getRandom().nextInt(RaceSkins.INSECTOID.length));
		return super.finalizeSpawn(level, difficulty, spawnType, spawnData);
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putInt("Skin", skinIndex());
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		// A tag without "Skin" reads as 0, the first skin.
		this.entityData.set(DATA_SKIN, tag.getInt("Skin"));
	}

	public boolean isBreathing() {
		return this.entityData.get(DATA_BREATHING);
	}

	@Override
	protected void registerGoals() {
		this.goalSelector.addGoal(0, new FloatGoal(this));
		// Speed modifier 1.1; true keeps chasing the target even when it is out of sight.
		this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
		this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.8D));
		this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
		this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));

		this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
		this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
		// Retaliation outranks players, and players outrank iron golems, since lower numbers win.
		this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, IronGolem.class, true));
	}

	private int mobLevel() {
		MobLevelData ld = this.getData(ModAttachments.MOB_DATA);
		return ld.isAssigned() ? ld.getLevel() : LEVEL;
	}

	@Override
	protected void customServerAiStep() {
		super.customServerAiStep();
		// Every attack below runs only on a server level.
		if (!(this.level() instanceof ServerLevel)) {
			return;
		}
		int level = mobLevel();

		// cold aura, once a second
		if (this.tickCount % 20 == 0) {
			FrostPowers.aura(this, level);
		}

		// Cooldowns keep counting during a breath, so time spent breathing also counts toward the
		// next ability.
		if (breathCooldown > 0) breathCooldown--;
		if (icicleCooldown > 0) icicleCooldown--;
		if (pillarCooldown > 0) pillarCooldown--;
		if (dustCooldown > 0) dustCooldown--;

		LivingEntity target = this.getTarget();
		boolean foe = target != null && target.isAlive();

		// below half health: diamond dust
		if (foe && dustCooldown <= 0 && this.getHealth() < this.getMaxHealth() * 0.5F) {
			// With 120 max health, dust fires once health drops below 60 and then waits 1200 ticks
			// before it can fire again.
			dustCooldown = 1200;
			FrostPowers.diamondDust(this, level);
		}

		// A breath started with 20 ticks decrements each tick, keeping the mob facing a live
		// target throughout.
		if (breathTicks > 0) {
			breathTicks--;
			if (foe) {
				this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
			}
			// It releases on the eighth tick, when the counter reaches 12, and the flag clears 12
			// ticks later at 0.
			if (breathTicks == BREATH_WINDUP) {
				FrostPowers.breath(this, FrostPowers.breathDamage(level));
			}
			if (breathTicks == 0) {
				this.entityData.set(DATA_BREATHING, false);
			}
			// Returning here blocks every other ability until the breath finishes.
			return;
		}

		if (!foe) {
			return;
		}
		double dist = this.distanceTo(target);
		boolean seen = this.getSensing().hasLineOfSight(target);

		// Abilities are tried in the order breath, pillar, icicles, each needing line of sight and
		// a distance band. At 6 blocks with all three ready, only the breath starts this tick.
		if (breathCooldown <= 0 && dist > 2.5D && dist < 9.0D && seen) {
			breathCooldown = 180;
			breathTicks = BREATH_WINDUP + 8;
			this.entityData.set(DATA_BREATHING, true);
			// Stops pathing so the mob holds position through the windup.
			this.getNavigation().stop();
			return;
		}
		if (pillarCooldown <= 0 && dist > 5.0D && dist < 16.0D && seen) {
			pillarCooldown = 220;
			FrostPowers.pillar(this, target, FrostPowers.pillarDamage(level));
			this.swing(InteractionHand.MAIN_HAND, true);
			return;
		}
		// The 4 to 24 band is the widest, so beyond 16 blocks icicles are the only ranged option.
		if (icicleCooldown <= 0 && dist > 4.0D && dist < 24.0D && seen) {
			icicleCooldown = 100;
			this.lookAt(EntityAnchorArgument.Anchor.EYES, target.getEyePosition());
			FrostPowers.icicles(this, target, FrostPowers.icicleDamage(level));
			this.swing(InteractionHand.OFF_HAND, true);
		}
	}

	@Override
	public boolean canFreeze() {
		// The mob never accumulates freeze ticks, for example in powder snow.
		return false;
	}

	@Override
	@Nullable
	protected SoundEvent getAmbientSound() {
		return SoundEvents.SILVERFISH_AMBIENT;
	}

	@Override
	@Nullable
	protected SoundEvent getHurtSound(DamageSource source) {
		return SoundEvents.SKELETON_HURT;
	}

	@Override
	@Nullable
	protected SoundEvent getDeathSound() {
		return SoundEvents.SPIDER_DEATH;
	}

	@Override
	public float getVoicePitch() {
		// Lowers the ambient, hurt and death sounds; the step sound sets its own pitch.
		return 0.5F;
	}

	@Override
	protected void playStepSound(BlockPos pos, BlockState state) {
		this.playSound(SoundEvents.IRON_GOLEM_STEP, 0.6F, 1.3F);
	}
}
