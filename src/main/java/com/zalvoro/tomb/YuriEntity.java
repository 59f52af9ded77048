/*
 * Defines Yuri, a fixed-level Great Tomb boss built on PleiadeEntity. Her stats come from
 * createAttributes, her identity from the greater revenant monk profile, and her moves from the
 * monk repertoire. She has no weapon item and carries her gauntlets as her signature. She fights
 * at a melee reach of 4.0 and waits a random pause between arts.
 */
package com.zalvoro.tomb;

import com.zalvoro.magic.Spell;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.List;
import java.util.Set;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/**
 * Yuri, the monk of the Great Tomb: an unarmed fighter who carries her gauntlets as her signature item.
 */
public class YuriEntity extends PleiadeEntity
{
    /** Her fixed level ({@link #profile()}). */
    public static final int LEVEL = 51;
    /** Greater revenant monk, level {@link #LEVEL}. */
    public static final GreatTombMagic.Profile PROFILE = new GreatTombMagic.Profile(
        Race.UNDEAD, SubRace.GREATER_REVENANT, RpgClass.MONK, LEVEL);

    /**
     * Monk arts shared by every Yuri, built once by repertoire() on first use and kept afterwards.
     */
    private static List<Spell> arts;

    public YuriEntity(EntityType<? extends Monster> type, Level level)
    {
        super(type, level, BossEvent.BossBarColor.BLUE);
        // Her boss bar is blue, and killing her grants 500 experience.
        this.xpReward = 500;
    }

    /** A fast, sturdy melee fighter. */
    public static AttributeSupplier.Builder createAttributes()
    {
        return Monster.createMonsterAttributes()
            .add(Attributes.MAX_HEALTH, 240.0)
            .add(Attributes.ATTACK_DAMAGE, 10.0)
            .add(Attributes.ATTACK_SPEED, 2.6)
            .add(Attributes.ARMOR, 10.0)
            .add(Attributes.ARMOR_TOUGHNESS, 4.0)
            .add(Attributes.MOVEMENT_SPEED, 0.36)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
            .add(Attributes.FOLLOW_RANGE, 40.0);
    }

    @Override
    public int fixedLevel()
    {
        return LEVEL;
    }

    @Override
    protected Item weapon()
    {
        // She has no weapon item, and her gauntlets are supplied by signature() below.
        return null;
    }

    @Override
    protected Item signature()
    {
        return ModItems.YURI_GAUNTLETS.get();
    }

    @Override
    public GreatTombMagic.Profile profile()
    {
        return PROFILE;
    }

    @Override
    protected List<Spell> repertoire()
    {
        if (arts == null)
        {
            // Built from the monk class and greater revenant subrace, matching PROFILE, with an
            // empty set as the third argument.
            arts = GreatTombMagic.repertoire(RpgClass.MONK, SubRace.GREATER_REVENANT, Set.of());
        }
        return arts;
    }

    @Override
    protected double meleeReach()
    {
        return 4.0;
    }

    @Override
    protected int artPause()
    {
        // Gives a pause from 25 to 44, since nextInt(20) returns 0 through 19.
        return 25 + this.random.nextInt(20);
    }
}
