/*
 * A fixed-level mage champion that fights with two ranged arts rather than melee. createAttributes
 * supplies its base stats, and registerGoals sets movement and targeting. equipGuardian adds two
 * flat attribute bonuses through modifier, each under a fixed id. The overridden casting hooks
 * (artIds, castRange, maxServants, artWeight) supply this champion's values to the KingdomChampion
 * superclass. The voice methods give it undead-style sounds at a fixed lower pitch.
 */
package com.zalvoro.sixarms;

import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;
import com.zalvoro.tomb.TombGuardian;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.BossEvent;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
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
 * Davernoch — level 24 Undead Greater Lich mage champion.
 *
 * Two fixed jewels:
 *  - Demon Spirit Orb: bonus on SPELL_POWER.
 *  - Rage Mage's Ring: bonus on MAGIC_RESISTANCE.
 */
public class DavernochEntity extends KingdomChampion {

    public static final int LEVEL = 24;
    /**
     * Bundles race, sub-race, class and LEVEL so that profile() returns the same values that
     * fixedLevel() reports.
     */
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.UNDEAD, SubRace.GREATER_LICH, RpgClass.MAGE, LEVEL);

    /** Demon Spirit Orb: added to SPELL_POWER. */
    public static final double ORB_POWER = 0.2999999523162842;

    /** Rage Mage's Ring: added to MAGIC_RESISTANCE. */
    public static final double RING_MAGIC_RES = 0.20;

    /**
     * Both jewel ids stay the same across calls and reloads, which is what lets modifier find and
     * replace an earlier copy by id.
     */
    private static final ResourceLocation ORB_ID  = ResourceLocation.fromNamespaceAndPath(
            "zalvoro", "davernoch_orb");
    private static final ResourceLocation RING_ID = ResourceLocation.fromNamespaceAndPath(
            "zalvoro", "davernoch_ring");

    public DavernochEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        // Experience dropped on death, set after super so it replaces whatever the superclass
        // assigned.
        this.xpReward = 450;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150.0D)
                .add(Attributes.ATTACK_DAMAGE, 3.0D)
                .add(Attributes.ARMOR, 4.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.27D)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.30D)
                .add(Attributes.FOLLOW_RANGE, 40.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override protected List<String> artIds() {
        return List.of("fireball", "lightning");
    }

    @Override protected void registerGoals() {
        // Lower numbers take priority, so staying afloat in water wins over keeping distance, and
        // both win over idle strolling and looking around.
        goalSelector.addGoal(0, new FloatGoal(this));
        // The mage keeps his distance from the target.
        goalSelector.addGoal(1, new TombGuardian.KeepDistanceGoal(7.0, 15.0));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 12.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Retaliation against whoever hurt it comes before the search for the nearest player; the
        // true flag makes that search require line of sight.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    @Override protected void equipGuardian() {
        // The two jewels — re-applied, it does not stack.
        modifier(ModAttributes.SPELL_POWER, ORB_ID, ORB_POWER);
        modifier(ModAttributes.MAGIC_RESISTANCE, RING_ID, RING_MAGIC_RES);
    }

    /**
     * Removes any modifier with this id before adding the new one. A permanent modifier is kept
     * with the entity, so without the removal a later call (for example after a reload) would meet
     * an existing modifier with the same id instead of replacing it.
     */
    private void modifier(Holder<Attribute> attr, ResourceLocation id, double amount) {
        AttributeInstance inst = getAttribute(attr);
        // An entity type that lacks this attribute simply gets no bonus.
        if (inst == null) return;
        inst.removeModifier(id);
        // ADD_VALUE adds the amount flatly to the attribute's base, so the ring adds exactly 0.20
        // to MAGIC_RESISTANCE.
        inst.addPermanentModifier(new AttributeModifier(
                id, amount, AttributeModifier.Operation.ADD_VALUE));
    }

    // --- casting ------------------------------------------------------------------

    @Override protected double castRange() { return 28.0; }
    @Override protected int maxServants() { return 2; }

    /** Both arts are only weighted with line of sight. */
    @Override protected double artWeight(Spell spell, double dist,
                                         boolean sight, float hpFrac, long now,
                                         IntSupplier servants) {
        // Distance, health fraction, time and servant count are ignored for these two arts. A
        // fireball scores 4.0 at any range with sight and 0 without it, and any other spell id
        // falls through to the superclass weighting.
        return switch (spell.id()) {
            case "fireball"  -> sight ? 4.0 : 0;
            case "lightning" -> sight ? 4.0 : 0;
            default -> super.artWeight(spell, dist, sight, hpFrac, now, servants);
        };
    }

    // --- Voice --------------------------------------------------------------------

    @Override protected SoundEvent getAmbientSound() {
        // SOUL_ESCAPE is held as a registry Holder and must be unwrapped with value(), while the
        // hurt and death sounds are plain SoundEvent constants.
        return SoundEvents.SOUL_ESCAPE.value();
    }

    @Override protected SoundEvent getHurtSound(DamageSource src) {
        return SoundEvents.SKELETON_HURT;
    }

    @Override protected SoundEvent getDeathSound() {
        return SoundEvents.WITHER_SKELETON_DEATH;
    }

    /**
     * Returning a constant removes the usual random pitch variation, so every sound it makes plays
     * at 0.8.
     */
    @Override public float getVoicePitch() { return 0.8F; }
}
