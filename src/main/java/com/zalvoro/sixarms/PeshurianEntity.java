/*
 * Builds a level-27 human commoner knight champion whose gear adds a flat attack damage bonus and
 * a percentage attack speed bonus as permanent attribute modifiers. Every tenth server AI step, it
 * puts the urumi in its main hand while it has a living target and empties the hand otherwise. The
 * drawn flag remembers the last state, so items and sounds change only on a switch. It also
 * overrides art weighting: Spatial Slash scores 6.0 when the target is in sight and farther than
 * 4.0, and 0.0 otherwise, while every other art uses the superclass weighting.
 */
package com.zalvoro.sixarms;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.kingdom.KingdomChampion;
import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;
import com.zalvoro.tomb.GreatTombMagic;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

/**
 * Peshurian — a knight who favours his Spatial Slash when the target is in
 * sight and more than a few blocks away. The urumi is only drawn while he
 * has a living target.
 */
public class PeshurianEntity extends KingdomChampion {

    public static final int LEVEL = 27;
    public static final GreatTombMagic.Profile PROFILE =
        new GreatTombMagic.Profile(Race.HUMAN, SubRace.COMMONER, RpgClass.KNIGHT, LEVEL);

    /**
     * Shared by ARTS and the check in artWeight, so renaming it here keeps both in step.
     */
    public static final String SPATIAL_SLASH = "spatial_slash";

    private static final List<String> ARTS =
        List.of(SPATIAL_SLASH, "slash", "high_vertical_strike", "fortress");
    private static final List<String> BOOKS =
        List.of("slash", "high_vertical_strike");

    /**
     * Added as a flat value: base damage 5.0 becomes 8.0 before any other modifiers.
     */
    public static final double GAUNTLET_DAMAGE = 3.0;
    /**
     * Applied as a multiple of the base: 1.6 × 0.15 adds 0.24, giving 1.84.
     */
    public static final double SCABBARD_SPEED = 0.15;

    /**
     * Fixed ids let modifier find and replace its own earlier modifiers.
     */
    private static final ResourceLocation GAUNTLET_ID = ResourceLocation.fromNamespaceAndPath("zalvoro", "peshurian_gauntlet");
    private static final ResourceLocation SCABBARD_ID = ResourceLocation.fromNamespaceAndPath("zalvoro", "peshurian_scabbard");

    /**
     * Starts false, so the first living target seen triggers a draw.
     */
    private boolean drawn;

    public PeshurianEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.RED);
        this.xpReward = 500;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 170.0)
            .add(Attributes.ATTACK_DAMAGE, 5.0)
            .add(Attributes.ATTACK_SPEED, 1.6)
            .add(Attributes.ARMOR, 4.0)
            .add(Attributes.MOVEMENT_SPEED, 0.30)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.4)
            .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<String> artIds() { return ARTS; }
    @Override protected List<String> bookArts() { return BOOKS; }

    @Override
    protected void equipGuardian() {
        wear(EquipmentSlot.HEAD, ModItems.armor(ArmorSet.WORLD_WAR, EquipmentSlot.HEAD));
        wear(EquipmentSlot.CHEST, ModItems.armor(ArmorSet.WORLD_WAR, EquipmentSlot.CHEST));
        wear(EquipmentSlot.LEGS, ModItems.armor(ArmorSet.WORLD_WAR, EquipmentSlot.LEGS));
        wear(EquipmentSlot.FEET, ModItems.armor(ArmorSet.WORLD_WAR, EquipmentSlot.FEET));
        modifier(Attributes.ATTACK_DAMAGE, GAUNTLET_ID, GAUNTLET_DAMAGE, AttributeModifier.Operation.ADD_VALUE);
        modifier(Attributes.ATTACK_SPEED, SCABBARD_ID, SCABBARD_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
    }

    private void modifier(Holder<Attribute> attr, ResourceLocation id, double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = getAttribute(attr);
        // An entity without this attribute gets no modifier and no error.
        if (inst == null) return;
        // An attribute instance rejects a second modifier with the same id, so the old one is
        // removed first; this makes repeated equipGuardian calls replace the bonus instead of
        // stacking or failing.
        inst.removeModifier(id);
        inst.addPermanentModifier(new AttributeModifier(id, amount, op));
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        // Checks only on ticks divisible by 10, so drawing or sheathing can lag the target change
        // by up to 9 ticks.
        if (tickCount % 10 != 0) return;
        LivingEntity target = getTarget();
        boolean fight = target != null && target.isAlive();
        // Returns when nothing changed, so the hand is rewritten and a sound plays only on a
        // switch.
        if (fight == drawn) return;
        drawn = fight;
        setItemSlot(EquipmentSlot.MAINHAND, fight ? new ItemStack((ItemLike) ModItems.URUMI.get()) : ItemStack.EMPTY);
        // A zero drop chance keeps the urumi from dropping on death, and it is reapplied after
        // every swap.
        setDropChance(EquipmentSlot.MAINHAND, 0.0f);

        // The drawing sound is chain armor at pitch 1.4; the sheathing sound is iron armor at
        // pitch 0.9.
        level().playSound(null, getX(), getY(), getZ(),
            fight ? SoundEvents.ARMOR_EQUIP_CHAIN.value() : SoundEvents.ARMOR_EQUIP_IRON.value(),
            SoundSource.HOSTILE, 0.8f, fight ? 1.4f : 0.9f);
    }

    @Override
    protected double artWeight(Spell s, double dist, boolean sight, float hp, long now,
                               IntSupplier servants) {
        // At a distance of 6 with sight this returns 6.0, but at 3, or with no sight, it returns
        // 0.0; health, time and servant count play no part for this art.
        if (s.id().equals(SPATIAL_SLASH)) return sight && dist > 4.0 ? 6.0 : 0.0;
        return super.artWeight(s, dist, sight, hp, now, servants);
    }
}
