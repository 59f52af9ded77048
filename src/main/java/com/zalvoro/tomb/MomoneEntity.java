/*
 * Defines a melee champion boss that puts on a full dark-knight suit and a dark greatsword in each
 * hand. It lists seven art ids, two of which can drop as books at a 0.2 chance. Its profile
 * reports a human commoner warrior at the same fixed level it fights at.
 */
package com.zalvoro.tomb;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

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
 * Momone — the dark warrior adventurer (level 100), a disguise the tomb's lord wears among men:
 * black plate and a greatsword in each hand, fighting in melee.
 */
public class MomoneEntity extends KingdomChampion {

    /**
     * Shared by fixedLevel() and PROFILE.
     */
    public static final int LEVEL = 100;
    /** He passes for a human warrior. */
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.WARRIOR, LEVEL);

    /**
     * Arts are named by string id. Both BOOKS entries also appear in this list.
     */
    private static final List<String> ARTS = List.of(
            "six_light_slashes", "instant_slash", "strong_strike",
            "ability_boost", "battle_spirit", "flow_acceleration", "super_ability_boost");
    /** The arts that can drop as books. */
    private static final List<String> BOOKS = List.of("flow_acceleration", "super_ability_boost");

    public MomoneEntity(EntityType<? extends Monster> type, Level level) {
        // Purple boss bar. The 1500 xpReward is the largest of the guardians here.
        super(type, level, BossEvent.BossBarColor.PURPLE);
        this.xpReward = 1500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        // 400 health, 14 attack and 0.8 knockback resistance make him the toughest of these
        // bosses.
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 400.0)
                .add(Attributes.ATTACK_DAMAGE, 14.0)
                .add(Attributes.ATTACK_SPEED, 1.4)
                .add(Attributes.ARMOR, 10.0)
                .add(Attributes.ARMOR_TOUGHNESS, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.8)
                .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }
    /**
     * Returned to KingdomChampion as the book-drop chance, 0.2.
     */
    @Override protected float bookChance() { return 0.2f; }

    @Override
    protected void equipGuardian() {
        for (EquipmentSlot slot : new EquipmentSlot[] { EquipmentSlot.HEAD, EquipmentSlot.CHEST,
                EquipmentSlot.LEGS, EquipmentSlot.FEET }) {
            // ModItems.armor may return null for a slot. That slot is then left bare instead of
            // failing the whole outfit.
            Item piece = ModItems.armor(ArmorSet.DARK_KNIGHT, slot);
            if (piece != null) wear(slot, piece);
        }
        // The same greatsword item goes to both hands.
        wear(EquipmentSlot.MAINHAND, ModItems.DARK_GREATSWORD.get());
        wear(EquipmentSlot.OFFHAND, ModItems.DARK_GREATSWORD.get());
    }

    /** Greatsword reach. */
    @Override protected double meleeReach() { return 5.0; }
}
