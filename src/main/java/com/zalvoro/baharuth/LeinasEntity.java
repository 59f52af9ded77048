/*
 * Sets up a level-27 human knight champion with the same wiring as BaziwoodEntity:
 * createAttributes gives its base stats, the overrides give the KingdomChampion superclass its
 * level, profile, arts, book arts and book chance, and equipGuardian puts on four-knights plate
 * and the Leinas spear.
 */
package com.zalvoro.baharuth;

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

/**
 * A knight champion in four-knights plate with a spear: less health and armour
 * than {@link BaziwoodEntity}, but faster and harder hitting.
 */
public class LeinasEntity extends KingdomChampion {

    /**
     * Shared by PROFILE and fixedLevel, so both report the same level.
     */
    public static final int LEVEL = 27;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.KNIGHT, LEVEL);

    private static final List<String> ARTS = List.of(
            "slash", "evasion", "high_vertical_strike", "strengthen_perception",
            "ability_boost", "strong_strike");
    /**
     * The single book art also appears in ARTS, which holds six ids.
     */
    private static final List<String> BOOKS = List.of("strong_strike");

    public LeinasEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        this.xpReward = 450;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // Compared with BaziwoodEntity: 150 vs 170 health, 2 vs 3 armour and 0.3 vs 0.5 knockback
        // resistance, but 7 vs 6 attack damage, 1.6 vs 1.4 attack speed and 0.33 vs 0.30 movement
        // speed.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.ATTACK_DAMAGE, 7.0)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.33)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.3)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }
    @Override protected float bookChance() { return 0.20f; }

    @Override
    protected void equipGuardian() {
        // Each of the four armour slots gets its piece of the same set before the spear goes into
        // the main hand.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            wear(slot, ModItems.armor(ArmorSet.FOUR_KNIGHTS_PLATE, slot));
        wear(EquipmentSlot.MAINHAND, ModItems.LEINAS_SPEAR.get());
    }
}
