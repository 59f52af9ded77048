/*
 * A level-100 monk boss that fights bare-handed and switches once, below half health, into a
 * dragon form. Each server AI step first checks the health threshold and flips a synced flag, then
 * re-applies extra armor and toughness every 20 ticks while that flag is set. The same flag picks
 * the death sound and is written to and read from the save tag, so the form survives a reload
 * without replaying the transformation.
 */
package com.zalvoro.tomb;

import com.zalvoro.ZalvoRo;
import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.level.Level;

/**
 * SEBASTIAN — a monk guardian. Below half health he takes his dragon
 * form, which adds armor and toughness for the rest of the fight.
 */
public class SebastianEntity extends TombGuardian {

    public static final int LEVEL = 100;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.DRAGONOID, SubRace.CRIMSON_DRAGONOID, RpgClass.MONK, LEVEL);

    /**
     * Synced boolean for the dragon form. It starts false in defineSynchedData and is only ever
     * set back to false when a saved tag without it is loaded.
     */
    private static final EntityDataAccessor<Boolean> DRAGON =
            SynchedEntityData.defineId(SebastianEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Static, so every Sebastian shares one list, built on the first call to repertoire().
     */
    private static List<Spell> arts;

    /**
     * Fixed ids, so each call to applyFormDefense passes the same modifier ids rather than new
     * ones.
     */
    private static final ResourceLocation FORM_ARMOR =
            ZalvoRo.id("sebastian_dragon_armor");
    private static final ResourceLocation FORM_TOUGHNESS =
            ZalvoRo.id("sebastian_dragon_toughness");

    public SebastianEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 1_000;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 300.0D)
                .add(Attributes.ATTACK_DAMAGE, 13.0D)
                .add(Attributes.ATTACK_SPEED, 2.0D)
                .add(Attributes.ARMOR, 12.0D)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.34D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        // Must be defined here before isDragon or dragonForm read or write the flag.
        builder.define(DRAGON, false);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Melee at priority 2, below floating. The true argument keeps chasing a target even when
        // it is out of sight.
        goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.3D, true));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation at priority 1 is checked before the general search for the nearest visible
        // player at 2.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected void equipGuardian() {
        // Fights without equipment.
    }

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override
    protected List<Spell> repertoire() {
        if (arts == null) {
            // Built from the monk class, the crimson dragonoid subrace and a set naming
            // "draconic_form".
            arts = GreatTombMagic.repertoire(RpgClass.MONK, SubRace.CRIMSON_DRAGONOID,
                    Set.of("draconic_form"));
        }
        return arts;
    }

    /**
     * Returns a value from 25 to 44, since nextInt(20) yields 0 to 19.
     */
    @Override protected int artPause() { return 25 + this.random.nextInt(20); }

    /** Half health: the dragon wakes. One-way — Sebastian does not
     *  return to the small form. */
    public boolean isDragon() { return this.entityData.get(DRAGON); }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // The check is strict and only runs while not yet a dragon, so the transformation happens
        // once. With the base 300 max health, it fires below 150, not at exactly 150.
        if (!isDragon() && getHealth() < getMaxHealth() * 0.5F) dragonForm();
        // Runs after the switch in the same step, so the defense can apply on the very tick of the
        // change if tickCount is a multiple of 20. A reloaded dragon gets it back within 20 ticks.
        if (isDragon() && this.tickCount % 20 == 0) applyFormDefense();
    }

    private void applyFormDefense() {
        stat(Attributes.ARMOR, FORM_ARMOR, 8.0D, AttributeModifier.Operation.ADD_VALUE);
        stat(Attributes.ARMOR_TOUGHNESS, FORM_TOUGHNESS, 4.0D, AttributeModifier.Operation.ADD_VALUE);
    }

    private void dragonForm() {
        this.entityData.set(DRAGON, true);
        Spell form = Spells.get("draconic_form");
        // If no spell is registered under "draconic_form", a literal "Dragon" is announced
        // instead.
        announce(form != null ? form.displayName()
                : Component.literal("Dragon"));
        // Particles go out only when the level is a ServerLevel. The sound below is played with a
        // null player, so no nearby player is left out.
        if (this.level() instanceof ServerLevel sl) {
            sl.sendParticles(ParticleTypes.FLAME,
                    this.getX(), this.getY() + 1.0D, this.getZ(), 50, 0.6D, 0.9D, 0.6D, 0.05D);
            sl.sendParticles(ParticleTypes.EXPLOSION,
                    this.getX(), this.getY() + 1.0D, this.getZ(), 2, 0.3D, 0.3D, 0.3D, 0.0D);
        }
        level().playSound(null, getX(), getY(), getZ(),
                SoundEvents.ENDER_DRAGON_GROWL, SoundSource.HOSTILE, 1.2F, 1.2F);
    }

    @Override
    protected SoundEvent getHurtSound(DamageSource source) {
        return SoundEvents.PLAYER_HURT;
    }

    @Override
    protected SoundEvent getDeathSound() {
        // The dragon form dies with an ender dragon sound; the small form uses the player death
        // sound.
        return isDragon() ? SoundEvents.ENDER_DRAGON_HURT : SoundEvents.PLAYER_DEATH;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("Dragon", isDragon());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        // A tag without the key yields false, so older saves load in the small form.
        this.entityData.set(DRAGON, tag.getBoolean("Dragon"));
    }
}
