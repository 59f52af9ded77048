/*
 * Defines a fixed-level champion boss that feeds the KingdomChampion superclass its data. The
 * constructor sets a yellow boss bar and an experience reward, and createAttributes supplies base
 * stats. The overrides hand the superclass a level, a race/class profile, three spell ids and no
 * book spells. artWeight decides how much fireball is wanted from distance and line of sight, and
 * passes every other spell to the inherited weighting. equipGuardian dresses the entity in the
 * plate set, sword and shield.
 */
package com.zalvoro.baharuth;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.ShieldDef;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/**
 * Nimble, a {@link KingdomChampion} of Baharuth (level 27 human paladin):
 * four knights' plate, his longsword and the Baharuth shield, using
 * {@code evasion}, {@code strengthen_perception} and {@code fireball}.
 */
public class NimbleEntity extends KingdomChampion {

    public static final int LEVEL = 27;

    /** Human commoner paladin at {@link #LEVEL}. */
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.HUMAN, SubRace.COMMONER, RpgClass.PALADIN, LEVEL);

    /**
     * List.of returns an immutable list, so callers of artIds cannot alter this shared constant.
     */
    private static final List<String> ARTS = List.of(
            "evasion", "strengthen_perception", "fireball");

    public NimbleEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.xpReward = 450;
    }

    /**
     * Starts from the vanilla Monster defaults and adds or overrides each listed attribute on the
     * returned builder.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 160)
                .add(Attributes.ATTACK_DAMAGE, 6)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, 3)
                .add(Attributes.MOVEMENT_SPEED, 0.34)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
                .add(Attributes.FOLLOW_RANGE, 36);
    }

    @Override
    public int fixedLevel() {
        return LEVEL;
    }

    @Override
    public GreatTombMagic.Profile profile() {
        return PROFILE;
    }

    @Override
    protected List<String> artIds() {
        return ARTS;
    }

    @Override
    protected List<String> bookArts() {
        // Returns an empty immutable list, never null, so callers can loop over it without a
        // check.
        return List.of();
    }

    /** fireball only with sight and at range (over 4, up to 18 blocks) — never point-blank. */
    @Override
    protected double artWeight(Spell s, double dist, boolean los, float hpFrac, long now, IntSupplier servants) {
        if ("fireball".equals(s.id())) {
            // The distance bounds are strict below and inclusive above. With sight, a dist of 4.0
            // gives 0.0, 4.5 gives 1.5, 18.0 gives 1.5 and 18.1 gives 0.0. Without sight the
            // result is always 0.0. For fireball, hpFrac, now and servants are ignored.
            return los && dist > 4 && dist <= 18 ? 1.5 : 0.0;
        }
        return super.artWeight(s, dist, los, hpFrac, now, servants);
    }

    @Override
    protected void equipGuardian() {
        // Each of the four armor slots gets the piece of the same set that matches that slot.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            wear(slot, ModItems.armor(ArmorSet.FOUR_KNIGHTS_PLATE, slot));
        }
        wear(EquipmentSlot.MAINHAND, ModItems.NIMBLE_LONGSWORD.get());
        wear(EquipmentSlot.OFFHAND, ModItems.shield(ShieldDef.BAHARUTH));
    }
}
