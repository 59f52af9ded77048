/*
 * Defines a ranged caster guardian: no equipment, zero melee reach, and goals that hold her at a
 * distance from the target instead of charging it. Her spells come from one shared list built from
 * the mage class and the dark-elf subrace. The wait between arts is randomised on every call.
 */
package com.zalvoro.tomb;

import com.zalvoro.magic.Spell;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Marello — Aurella's twin on the fourth floor: a level-100 dark elf caster who keeps her
 * distance and fights with arts only.
 */
public class MarelloEntity extends TombGuardian {

    /**
     * Used by fixedLevel() and PROFILE alike.
     */
    public static final int LEVEL = 100;
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.ELF, SubRace.DARK_ELF, RpgClass.MAGE, LEVEL);

    /**
     * Shared by all Marello instances and filled on the first repertoire() call.
     */
    private static List<Spell> arts;

    public MarelloEntity(EntityType<? extends Monster> type, Level level) {
        // Green boss bar, 600 xpReward.
        super(type, level, BossEvent.BossBarColor.GREEN);
        this.xpReward = 600;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Compared with the melee guardians: 220 health and only 6 attack damage, since she deals
        // her harm with arts.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 220.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }

    @Override
    protected void registerGoals() {
        // Unlike Jaldabaoth, there is no MeleeAttackGoal. Only KeepDistanceGoal moves her around a
        // target, and it outranks strolling.
        this.goalSelector.addGoal(0, new FloatGoal(this));
        // A caster: holds 8 to 18 blocks from the target.
        this.goalSelector.addGoal(1, new KeepDistanceGoal(8.0D, 18.0D));
        this.goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        // Looks at players up to 16 blocks away, which covers the 8–18 band she holds at its near
        // part.
        this.goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        this.goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        this.targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Retaliation outranks seeking the nearest visible player.
        this.targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** She casts bare-handed. */
    @Override protected void equipGuardian() {}

    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<Spell> repertoire() {
        // An empty third argument adds nothing beyond what the class and subrace give.
        if (arts == null) arts = GreatTombMagic.repertoire(RpgClass.MAGE, SubRace.DARK_ELF, Set.of());
        return arts;
    }

    /** No melee reach. */
    @Override protected double meleeReach() { return 0.0D; }
    /**
     * nextInt(20) returns 0 to 19, so each pause falls between 25 and 44, drawn afresh on every
     * call.
     */
    @Override protected int artPause() { return 25 + this.random.nextInt(20); }

    /**
     * No ambient sound is overridden, so only hurt and death use player sounds.
     */
    @Override protected SoundEvent getHurtSound(DamageSource s) { return SoundEvents.PLAYER_HURT; }
    @Override protected SoundEvent getDeathSound() { return SoundEvents.PLAYER_DEATH; }
    /**
     * Above 1.0, so those player sounds play higher.
     */
    @Override public float getVoicePitch() { return 1.4F; }
}
