package com.zalvoro.item.gear;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.DeathOrbItem;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.DoppelgangerForms;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgClass;
import com.zalvoro.rpg.Talent;
import com.zalvoro.tomb.UltimateNecroArmorItem;

import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;

/**
 * Summoner gear bonuses: holding the Death Orb, wearing the full necromancer
 * set or the ultimate necromancer armor makes summons last longer and
 * strengthens them when they are spawned.
 */
public final class NecroGear {
    /** {@link ArmorSet#NECROMANCER} only. */
    public static final float DEATH_SPELL_BONUS = 1.25F;
    public static final float HEALING_MALUS = 0.75F;
    private static final double SUMMON_BONUS = 0.3;

    /** {@link UltimateNecroArmorItem}: stronger bonuses than the normal set. */
    public static final float ULTIMATE_DEATH_BONUS = 1.4F;
    private static final double ULTIMATE_SUMMON_BONUS = 0.5;

    private NecroGear() {}

    /**
     * Gate for the necromancer set's bonuses: the necromancer class, the
     * artifact affinity talent, or a doppelganger form that ignores class
     * restrictions.
     */
    public static boolean isNecromancer(Player player) {
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        return data.getRpgClass() == RpgClass.NECROMANCER
                || data.getTalent() == Talent.ARTIFACT_AFFINITY
                || DoppelgangerForms.ignoresClassRestrictions(player);
    }

    public static boolean empowered(Player player) {
        // The full necromancer set alone is not enough; the wearer must also pass isNecromancer.
        return RpgArmorItem.fullSet(player) == ArmorSet.NECROMANCER && isNecromancer(player);
    }

    public static boolean ultimate(Player player) {
        return UltimateNecroArmorItem.worthy(player);
    }

    /** Summon duration, boosted by the ultimate armor, the full set, or holding the Death Orb. */
    public static int summonDuration(Player owner, int baseTicks) {
        // Ultimate takes priority over the full set, and the two never stack. For a 200-tick base,
        // ultimate gives 400 and the full set gives 300. The multiply comes before the divide, so
        // 201 gives 301.
        int ticks = ultimate(owner) ? baseTicks * 2
                : empowered(owner) ? baseTicks * 3 / 2 : baseTicks;
        // The Death Orb multiplies on top of the armor: ultimate plus orb gives 3x base, and 300
        // becomes 450.
        if (DeathOrbItem.necromancerHolding(owner)) ticks = Math.round(ticks * 1.5F);
        return ticks;
    }

    /** Boost a freshly-spawned summon/minion's health and damage to match the Death Orb, full set or ultimate armor. */
    public static void empowerSummon(Player owner, LivingEntity minion) {
        // The orb boost is applied before the armor check so it works without either armor.
        if (DeathOrbItem.necromancerHolding(owner)) DeathOrbItem.empowerSummon(minion);
        boolean ultimate = ultimate(owner);
        if (!empowered(owner) && !ultimate) return;

        // The ultimate bonus replaces the set bonus rather than adding to it.
        double bonus = ultimate ? ULTIMATE_SUMMON_BONUS : SUMMON_BONUS;
        for (Holder<Attribute> attr : List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE)) {
            AttributeInstance inst = minion.getAttribute(attr);
            if (inst != null) {
                // Both tiers share one modifier id, so re-empowering replaces the modifier instead
                // of stacking it. A bonus of 0.3 as a total multiplier turns 20 max health into
                // 26.
                inst.addOrReplacePermanentModifier(new AttributeModifier(
                        ZalvoRo.id("necromancer_robe"),
                        bonus,
                        AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
            }
        }
        // Refills to the raised maximum. Without this the minion keeps its old health, below the
        // new cap.
        minion.setHealth(minion.getMaxHealth());
    }
}
