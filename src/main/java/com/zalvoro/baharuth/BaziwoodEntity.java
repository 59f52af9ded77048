/*
 * Sets up a level-27 human knight champion: createAttributes supplies its base stats, the one-line
 * overrides give the KingdomChampion superclass its fixed level, profile, art ids, book arts and
 * book chance, and equipGuardian dresses it in four pieces of four-knights plate and an adamantite
 * broadsword.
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
 * A knight champion in full four-knights plate with an adamantite broadsword.
 */
public class BaziwoodEntity extends KingdomChampion {

    /**
     * Feeds both PROFILE and fixedLevel, so the two report the same level.
     */
    public static final int LEVEL = 27;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.KNIGHT, LEVEL);

    private static final List<String> ARTS =
            List.of("slash", "fortress", "ability_boost", "high_vertical_strike", "strong_strike", "flow_acceleration");
    /**
     * Both entries here also appear in ARTS, which lists six art ids.
     */
    private static final List<String> BOOKS = List.of("strong_strike", "flow_acceleration");

    public BaziwoodEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.YELLOW);
        // Set after the super call, so this value holds even if the superclass constructor assigns
        // xpReward.
        this.xpReward = 450;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 170.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ATTACK_SPEED, 1.4)
                .add(Attributes.ARMOR, 3.0) // the plate is the rest
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.5)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }
    /**
     * A chance of 0.20, the same value LeinasEntity returns.
     */
    @Override protected float bookChance() { return 0.20f; }

    @Override
    protected void equipGuardian() {
        // The same ArmorSet is asked for each of the four armour slots, giving a matched
        // head-to-feet set before the main-hand weapon is added.
        for (EquipmentSlot slot : new EquipmentSlot[]{
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET})
            wear(slot, ModItems.armor(ArmorSet.FOUR_KNIGHTS_PLATE, slot));
        wear(EquipmentSlot.MAINHAND, ModItems.ADAMANTITE_BROADSWORD.get());
    }
}
