/*
 * Narberal is a Pleiade boss fixed at level 63, with a greater-doppelganger mage profile, 200
 * health and a purple boss bar. Her spell list is built once and then shared by every Narberal
 * through a static field. It is the mage class list with lightning appended. She fights as a
 * caster: her goals swap the parent's melee attack for a distance-keeping goal, her melee reach is
 * zero and her pause between spells is shortened. Maid armour, her scepter in hand and the death
 * loot all come from PleiadeEntity, and the scepter is her signature drop because signature()
 * defaults to weapon().
 */
package com.zalvoro.tomb;

import com.zalvoro.magic.Spell;
import com.zalvoro.magic.Spells;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Race;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.SubRace;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.EntityType;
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
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

/** Narberal — doppelganger mage (level 63) with her scepter: she keeps her distance and casts lightning. */
public class NarberalEntity extends PleiadeEntity {

    public static final int LEVEL = 63;
    public static final GreatTombMagic.Profile PROFILE =
            new GreatTombMagic.Profile(Race.DOPPELGANGER, SubRace.GREATER_DOPPELGANGER, RpgClass.MAGE, LEVEL);

    /**
     * Null until the first repertoire() call, then reused by every Narberal for the rest of the
     * run.
     */
    private static List<Spell> arts;

    public NarberalEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level, BossEvent.BossBarColor.PURPLE);
        // Experience granted when she is killed.
        this.xpReward = 550;
    }

    /**
     * Follow range 48 reaches well past the 18-block outer edge she holds, so a target she backs
     * away from stays tracked.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 200.0D).add(Attributes.ATTACK_DAMAGE, 6.0D)
                .add(Attributes.ARMOR, 8.0D).add(Attributes.ARMOR_TOUGHNESS, 2.0D)
                .add(Attributes.MOVEMENT_SPEED, 0.31D).add(Attributes.KNOCKBACK_RESISTANCE, 0.4D)
                .add(Attributes.FOLLOW_RANGE, 48.0D);
    }

    @Override public int fixedLevel() { return LEVEL; }
    @Override protected Item weapon() { return ModItems.NARBERAL_SCEPTER.get(); }
    @Override public GreatTombMagic.Profile profile() { return PROFILE; }
    @Override protected List<Spell> repertoire() {
        if (arts == null) {
            // Copied into an ArrayList so lightning can be appended below without altering the
            // list GreatTombMagic returned.
            arts = new ArrayList<>(GreatTombMagic.repertoire(RpgClass.MAGE, SubRace.GREATER_DOPPELGANGER, Set.of()));
            // Lightning is her art; it is added if her class list lacks it.
            Spell bolt = Spells.get("lightning");
            // If no spell is registered as "lightning", the class list is kept as it is, and the
            // contains check stops lightning from being listed twice.
            if (bolt != null && !arts.contains(bolt)) arts.add(bolt);
        }
        return arts;
    }

    /**
     * This does not call super, so the parent's MeleeAttackGoal at priority 2 is never added; the
     * other goals repeat the parent's.
     */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // A caster: she holds 8 to 18 blocks from her target and fights with arts.
        goalSelector.addGoal(1, new KeepDistanceGoal(8.0D, 18.0D));
        goalSelector.addGoal(6, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        goalSelector.addGoal(7, new LookAtPlayerGoal(this, Player.class, 16.0F));
        goalSelector.addGoal(8, new RandomLookAroundGoal(this));
        // Whoever hurt her is targeted first; otherwise she takes the nearest player she can see.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, true));
    }

    /** No melee reach. */
    @Override protected double meleeReach() { return 0.0D; }

    /** Casts come faster than the default pause. */
    @Override protected int artPause() { return 25 + this.random.nextInt(20); }
}
