/*
 * Defines a level-35 human knight champion with fixed stats and profile, the arts it uses and the
 * ones it can drop as books, a Guardian armour and Razor Edge loadout, and a server tick step that
 * adds an attack-speed bonus and slow healing on top of the base champion AI.
 */
package com.zalvoro.kingdom;

import com.zalvoro.ZalvoRo;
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
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Stronoff — human knight champion in Guardian armour, wielding the Razor Edge.
 */
public class StronoffEntity extends KingdomChampion {

    public static final int LEVEL = 35;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.KNIGHT, LEVEL);

    /**
     * Art ids this champion knows; BOOKS picks four of them as book drops, with bookChance
     * returning 0.25.
     */
    private static final List<String> ARTS = List.of(
            "six_light_slashes",
            "instant_slash",
            "fortress",
            "ability_boost",
            "battle_spirit",
            "strong_strike",
            "flow_acceleration",
            "super_ability_boost",
            "impenetrable_fortress");
    private static final List<String> BOOKS =
            List.of("strong_strike", "flow_acceleration", "super_ability_boost",
                    "impenetrable_fortress");

    public StronoffEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        // Fixed experience reward; a lizard chief instead gets 100 plus 10 per level.
        this.xpReward = 700;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0)
                .add(Attributes.ATTACK_DAMAGE, 6.0)
                .add(Attributes.ATTACK_SPEED, 1.6)
                .add(Attributes.ARMOR, 2.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
                .add(Attributes.FOLLOW_RANGE, 36.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }
    @Override protected float bookChance() { return 0.25f; }

    @Override
    protected void equipGuardian() {
        // Filling all four armour slots with GUARDIAN pieces gives this boss the full set that
        // KingdomEvents.onDamage checks for its lethal-hit save.
        wear(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.GUARDIAN, EquipmentSlot.HEAD));
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.GUARDIAN, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.GUARDIAN, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.GUARDIAN, EquipmentSlot.FEET));
        wear(EquipmentSlot.MAINHAND, ModItems.RAZOR_EDGE.get());
    }

    @Override
    protected void customServerAiStep() {
        // The champion step runs first; every 40th tick is also a 20th tick, so both bonuses fire
        // together then, and healing 1 point per 40 ticks takes 4000 ticks to restore 100 missing
        // health.
        super.customServerAiStep();
        // gauntlets: attack speed bonus
        if (tickCount % 20 == 0) {
            // Re-applied once a second under one fixed id; ADD_MULTIPLIED_BASE adds 8% of the 1.6
            // base, 0.128, for an attack speed of 1.728.
            stat(Attributes.ATTACK_SPEED, ZalvoRo.id("stronoff_gauntlets"),
                    0.08, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        }
        // slow regeneration: 1 health every 2 seconds
        if (tickCount % 40 == 0 && isAlive() && getHealth() < getMaxHealth()) heal(1f);
    }
}
