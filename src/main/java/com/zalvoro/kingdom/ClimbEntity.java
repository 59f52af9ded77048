/*
 * Defines a knight champion with no behaviour of his own: all combat comes from the inherited
 * champion logic, fed by his seven art ids, the KingdomArts.CLIMB book arts and his level-20
 * knight profile. equipGuardian dresses him in a full mythril set and a knight's longsword.
 */
package com.zalvoro.kingdom;

import com.zalvoro.item.gear.ArmorSet;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Climb — KNIGHT Lv20. Seven arts, mythril armour and a knight's longsword.
 */
public class ClimbEntity extends KingdomChampion {

    /**
     * Fixed level, returned by fixedLevel() and built into PROFILE as a human commoner knight.
     */
    public static final int LEVEL = 20;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.KNIGHT, LEVEL);

    /** The arts he uses in combat. */
    private static final List<String> ARTS = List.of(
            "slash", "limit_breaker_mind", "fortress", "ability_boost",
            "evasion", "high_vertical_strike", "strengthen_perception");

    public ClimbEntity(EntityType<? extends Monster> type, Level level) {
        // White boss bar and 300 experience on death.
        super(type, level, BossEvent.BossBarColor.WHITE);
        this.xpReward = 300;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 110 health, and base attack 4 with armour 2, leaving most of his defence to the mythril
        // set and his arts.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 110)
                .add(Attributes.ATTACK_DAMAGE, 4)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, 2)
                .add(Attributes.MOVEMENT_SPEED, 0.31)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return KingdomArts.CLIMB; }

    @Override
    protected void equipGuardian() {
        // Each armour item is passed to wear without a null check, unlike the suit loop in the
        // flying champion.
        wear(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.MYTHRIL, EquipmentSlot.HEAD));
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.MYTHRIL, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.MYTHRIL, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.MYTHRIL, EquipmentSlot.FEET));
        wear(EquipmentSlot.MAINHAND, ModItems.KNIGHT_LONGSWORD.get());
    }
}
