/*
 * A melee monster that spawns holding a greatsword and heals itself over time unless fire has
 * touched it recently. The lastFire tick is the shared state. aiStep updates it on every server
 * tick while the troll burns, and hurt updates it whenever fire damage lands; regenBlocked
 * compares it with the current tick. Every 20 ticks aiStep heals max health times regenShare. The
 * greatsword setup, the heal share and the block check are protected hooks that subclasses can
 * replace.
 */
package com.zalvoro.monster;

import com.zalvoro.ZalvoRo;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.RaceTraits;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

/**
 * A great troll with a crude greatsword. It regenerates a share of its max health every second
 * unless fire has touched it lately. Trolls are brute kin.
 */
public class TrollEntity extends Monster {

    /** Troll body skins (the player troll bodies use these too). */
    public static final String[] SKIN_NAMES = {"troll_green", "troll_grey", "troll_moss"};

    /** Attack damage the greatsword adds; the id lets a champion take it off again. */
    public static final double GREATSWORD_DAMAGE = 3.0;
    /**
     * This id is removed before the modifier is added, so one id means at most one bonus: base
     * damage 12 plus 3 gives 15 however many times the sword is equipped.
     */
    private static final ResourceLocation GREATSWORD = ZalvoRo.id("troll_greatsword");

    /** Tick count at which fire last touched it. */
    private int lastFire = -RaceTraits.TROLL_FIRE_LOCK - 1;

    public TrollEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        this.xpReward = 30;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Full knockback resistance means hits do not push it back, and a step height of 1 lets it
        // walk straight up one-block ledges.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 100.0)
                .add(Attributes.ATTACK_DAMAGE, 12.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0)
                .add(Attributes.ATTACK_KNOCKBACK, 1.0)
                .add(Attributes.FOLLOW_RANGE, 32.0)
                .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // True means it keeps chasing a target it can no longer see.
        this.goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1D, true));
        this.goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8D));
        this.goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        this.goalSelector.addGoal(7, new RandomLookAroundGoal(this));
        // It strikes back at whatever hurts it, but unlike the ogre it does not alert others.
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, LivingEntity.class, 10, false, false,
                living -> MonsterPrey.isPrey(living)));
    }

    @Override
    @Nullable
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType spawnType, @Nullable SpawnGroupData data) {
        SpawnGroupData result = super.finalizeSpawn(level, difficulty, spawnType, data);
        // The sword is equipped after the default spawn setup has run.
        equipGreatsword();
        return result;
    }

    /** The greatsword in hand and its damage bonus; giving it twice does not stack. */
    protected void equipGreatsword() {
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.RUSTY_GREATSWORD.get()));
        // The sword drops 5% of the time on death.
        setDropChance(EquipmentSlot.MAINHAND, 0.05F);
        AttributeInstance damage = getAttribute(Attributes.ATTACK_DAMAGE);
        if (damage != null) {
            // Removing by id first is what keeps the bonus from stacking, because adding a second
            // modifier with the same id would collide with the one already there.
            damage.removeModifier(GREATSWORD);
            damage.addPermanentModifier(new AttributeModifier(GREATSWORD, GREATSWORD_DAMAGE,
                    AttributeModifier.Operation.ADD_VALUE));
        }
    }

    // --- regeneration ---

    /** Share of max health healed every 20 ticks. */
    protected float regenShare() {
        return RaceTraits.TROLL_REGEN;
    }

    /** Fire stops the regeneration, while burning and for a while after. */
    protected boolean regenBlocked() {
        // lastFire starts at minus the lock minus one, so at tick 0 the gap is the lock plus one,
        // which is outside the window, and a new troll is not blocked. If fire last touched it at
        // tick 100, healing stays blocked up to tick 100 plus the lock, inclusive.
        return isOnFire() || this.tickCount - this.lastFire <= RaceTraits.TROLL_FIRE_LOCK;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Healing runs only on the server and only while alive, and the client never records fire.
        if (level().isClientSide || !isAlive()) return;
        // The mark is refreshed on every burning tick, so the lock counts from the moment the
        // flames go out.
        if (isOnFire()) this.lastFire = this.tickCount;
        // Healing happens once per 20 ticks and is skipped at full health. With a share of 0.05
        // and 100 max health, each pulse heals 5.
        if (this.tickCount % 20 == 0 && getHealth() < getMaxHealth() && !regenBlocked()) {
            heal(getMaxHealth() * regenShare());
        }
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hit = super.hurt(source, amount);
        // Fire damage locks the regeneration even when the flames are already out.
        if (hit && source.is(DamageTypeTags.IS_FIRE)) this.lastFire = this.tickCount;
        return hit;
    }

    // --- allegiance ---

    @Override
    public boolean isAlliedTo(Entity other) {
        // Brute kin are checked before the ordinary team rules.
        if (BruteKin.kin(this, other)) return true;
        return super.isAlliedTo(other);
    }

    @Override
    protected SoundEvent getAmbientSound() { return SoundEvents.RAVAGER_AMBIENT; }
    @Override
    protected SoundEvent getHurtSound(DamageSource source) { return SoundEvents.RAVAGER_HURT; }
    @Override
    protected SoundEvent getDeathSound() { return SoundEvents.RAVAGER_DEATH; }

    @Override
    public float getVoicePitch() {
        // Gives a pitch between 0.6 and 0.7; GuuEntity replaces it with a fixed 0.5.
        return 0.6F + this.random.nextFloat() * 0.1F;
    }
}
