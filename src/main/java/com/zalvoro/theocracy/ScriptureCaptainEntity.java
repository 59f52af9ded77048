/*
 * A level 70 Godkin warrior champion, defined entirely by constants and overrides of
 * KingdomChampion hooks: its level and magic profile, its eight arts and which two may also be
 * books, its base attributes, and its black scripture plate with a spear. It holds no state of its
 * own beyond the white boss bar colour and experience reward set in the constructor.
 */
package com.zalvoro.theocracy;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

/** A scripture captain: a level 70 Godkin warrior with eight arts, two of them possible as books,
 *  in black scripture plate with a spear. */
public class ScriptureCaptainEntity extends KingdomChampion {
    public static final int LEVEL = 70;

    /**
     * Built from LEVEL, so profile() and fixedLevel() always report the same level of 70.
     */
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
            Race.HUMAN, SubRace.GODKIN, RpgClass.WARRIOR, ScriptureCaptainEntity.LEVEL);

    private static final List<String> ARTS = List.of("six_light_slashes", "instant_slash", "ability_boost",
            "battle_spirit", "strong_strike", "flow_acceleration",
            "super_ability_boost", "impenetrable_fortress");
    /**
     * Both entries also appear in ARTS, so every book art is one the captain can already use.
     */
    private static final List<String> BOOKS = List.of("super_ability_boost", "impenetrable_fortress");

    public ScriptureCaptainEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 1500;
    }

    /**
     * Starts from the standard monster attributes and overrides or adds each listed value; the
     * entity type must be registered with this builder.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 420.0)
                .add(Attributes.ATTACK_DAMAGE, 10.0)
                .add(Attributes.ATTACK_SPEED, 1.5)
                .add(Attributes.ARMOR, 8.0)
                .add(Attributes.ARMOR_TOUGHNESS, 4.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override protected List<String> artIds() {
        return ARTS;
    }

    @Override protected List<String> bookArts() {
        // the arts that can also be carried as books
        return BOOKS;
    }

    @Override protected float bookChance() { return 0.2f; }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }

    @Override
    protected void equipGuardian() {
        // The same set covers all four armor slots, with ModItems.armor choosing the piece for
        // each slot.
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            wear(slot, ModItems.armor(ArmorSet.BLACK_SCRIPTURE_PLATE, slot));
        }
        wear(EquipmentSlot.MAINHAND, ModItems.BLACK_SCRIPTURE_SPEAR.get());
    }

    @Override protected double meleeReach() { return 5.5; }
}
