package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.item.gear.PoweredSuit;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForgeMod;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * The RPG-data → vanilla/custom attribute bridge: recomputes a player's RPG modifiers from
 * their {@link PlayerRpgData} (race, subrace, talent, class, skills and worn gear). Modifier
 * ids are deterministic, so recalculation is idempotent.
 */
public final class StatsManager {
    private StatsManager() {
    }

    public static final double ORC_HEALTH_PER_LEVEL = 0.1;
    public static final double ORC_DAMAGE_PER_LEVEL = 0.03;
    public static final double SMALL_FANG_DODGE = 0.08;
    public static final double BASE_MANA_REGEN = 1.0;
    public static final double NO_MEDITATION_REGEN = 0.5;

    /**
     * Adds to the level used by class, orc and passive-rank bonuses.
     */
    public static final int RING_LEVELS = 5;   // ring_of_transcendence adds 5 effective levels to every level-derived bonus

    /**
     * Recompute the player's RPG-driven attribute modifiers. When max health or mana rises, the
     * current value keeps its ratio; when it drops, the current value is clamped.
     */
    public static void refresh(Player player) {
        PlayerRpgData d = player.getData(ModAttachments.PLAYER_DATA);
        float oldMaxHp = player.getMaxHealth();
        // Ratios are taken before any modifier changes; a zero max counts as full.
        float hpRatio = oldMaxHp > 0 ? player.getHealth() / oldMaxHp : 1f;
        double oldMaxMana = maxMana(player);
        double manaRatio = oldMaxMana > 0 ? d.getMana() / oldMaxMana : 1.0;

        // Ranks above a skill's cap are refunded as free skill points.
        for (Skill s : Skill.values()) {
            // Subtracting maxRank is safe for uncapped skills because it is Integer.MAX_VALUE
            // there.
            int extra = d.getSkill(s) - s.maxRank();
            if (extra > 0) {
                d.setSkill(s, s.maxRank());
                // Refunds keep total points: rank 130 agility becomes 100 plus 30 free points.
                d.setSkillPoints(d.getSkillPoints() + extra);
            }
        }
        Race race = d.passiveRace();
        RpgClass cls = d.getRpgClass();
        RpgClass passiveCls = d.passiveClass();
        // The level used by every level-derived bonus: levels gained plus any from a worn ring_of_transcendence.
        int lv = d.getLevel() - 1 + ringLevels(player);

        double raceHp = race == null ? 0 : race.health;
        double raceDmg = race == null ? 0 : race.damage;
        double raceArmor = race == null ? 0 : race.armor;
        double raceToughness = race == null ? 0 : race.toughness;
        double raceSpeed = race == null ? 0 : race.speed;
        // Multipliers are stored as offsets from 1 so they fit ADD_MULTIPLIED_TOTAL: a 1.2 race
        // gives 0.2.
        double raceMana = race == null ? 0 : race.manaMult - 1.0;
        double raceRegen = race == null ? 0 : race.regenMult - 1.0;
        SubRace sub = d.passiveSubRace();
        Talent talent = d.getTalent();
        if (sub != null) {
            raceHp += sub.health;
            raceDmg += sub.damage;
            raceArmor += sub.armor;
            raceToughness += sub.toughness;
            raceSpeed += sub.speed;
            // The subrace's mana/regen factors multiply into the race's instead of adding.
            raceMana = (1 + raceMana) * sub.manaMult - 1;
            raceRegen = (1 + raceRegen) * sub.regenMult - 1;
        }
        if (talent == Talent.IRON_BODY) {
            raceHp += 6.0;
        }
        if (talent == Talent.SWIFT_FOOT) {
            raceSpeed += 0.08;
        }
        // Slime mimicry: a chosen form adds a share of its race's stats.
        Race heritage = SlimeForms.heritage(player);
        if (heritage != null) {
            raceHp += SlimeForms.share(heritage.health);
            raceDmg += SlimeForms.share(heritage.damage);
            raceArmor += SlimeForms.share(heritage.armor);
            raceToughness += SlimeForms.share(heritage.toughness);
            raceSpeed += SlimeForms.share(heritage.speed);
            // Heritage mana and regen shares add to the offset instead of multiplying in.
            raceMana += SlimeForms.share(heritage.manaMult - 1.0);
            raceRegen += SlimeForms.share(heritage.regenMult - 1.0);
        }
        // Scale feeds ADD_MULTIPLIED_BASE, so it is an offset from normal size, not an absolute
        // size.
        double scale = sub != null ? sub.scale : SubRace.defaultScale(race);
        // Extra spell power from the subrace and the magic talents.
        double racePower = (sub != null ? sub.power : 0.0)
                + (talent == Talent.ARCANE_GIFT ? 0.10
                : talent == Talent.AURA_SIGHT ? 0.05 : 0.0);
        if (race == Race.ORC) {
            raceHp += lv * ORC_HEALTH_PER_LEVEL;
            raceDmg += lv * ORC_DAMAGE_PER_LEVEL;
        }

        double hpPts = effectiveRank(d, player, Skill.HP), mpPts = effectiveRank(d, player, Skill.MP),
                agi = effectiveRank(d, player, Skill.AGILITY);

        // Every class term is per level above 1: 10 levels at 2 HP adds 18 at level 10.
        double hp = raceHp + (cls == null ? 0.0 : cls.healthPerLevel * lv) + (hpPts * Skill.HP.perPoint);
        double dmg = raceDmg + (cls == null ? 0.0 : cls.damagePerLevel * lv);
        double armor = raceArmor + (cls == null ? 0.0 : cls.armorPerLevel * lv);
        double tough = raceToughness + (hpPts * Skill.TOUGHNESS_PER_HP);
        // Only the first 100 agility ranks add movement speed.
        double speed = raceSpeed + (Math.min(agi, Skill.AGILITY.maxRank()) * Skill.SPEED_PER_AGILITY);
        double mana = (cls == null ? 0.0 : cls.manaPerLevel * lv) + (mpPts * Skill.MP.perPoint);
        // NO_MEDITATION_REGEN minus 1 means zero MP ranks give −0.5 regen; 3 ranks add 0.6 for
        // +0.1.
        double regen = NO_MEDITATION_REGEN + (mpPts * Skill.REGEN_PER_MP) - 1.0;
        double magicRes = effectiveRank(d, player, Skill.MAG_DEF) * Skill.MAG_DEF.perPoint;
        double power = (lv * 0.02) + (effectiveRank(d, player, Skill.MAG_ATK) * Skill.MAG_ATK.perPoint) + racePower;
        double physical = effectiveRank(d, player, Skill.PHY_ATK) * Skill.PHY_ATK.perPoint;
        double special = lv * 0.02 + effectiveRank(d, player, Skill.SPECIAL) * Skill.SPECIAL.perPoint;

        set(player, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, "rpg_health", hp);
        set(player, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_VALUE, "rpg_damage", dmg);
        set(player, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_phy_atk", physical);
        set(player, ModAttributes.PHYSICAL_POWER, AttributeModifier.Operation.ADD_VALUE, "rpg_phy_atk", physical);
        set(player, ModAttributes.PHYSICAL_RESISTANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_phy_def", effectiveRank(d, player, Skill.PHY_DEF) * Skill.PHY_DEF.perPoint);
        set(player, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_agility_attack_speed", agi * Skill.AGILITY.perPoint);
        set(player, ModAttributes.DODGE_CHANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_agility_dodge", agi * Skill.DODGE_PER_AGILITY);
        set(player, ModAttributes.DODGE_CHANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_lineage_dodge", sub == SubRace.SMALL_FANG ? SMALL_FANG_DODGE : 0.0);
        set(player, ModAttributes.DODGE_CHANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_arachnoid_dodge", race == Race.ARACHNOID ? ArachnoidTraits.DODGE : 0.0);
        set(player, ModAttributes.STATUS_RESISTANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_resist", effectiveRank(d, player, Skill.RESIST) * Skill.RESIST.perPoint);
        set(player, ModAttributes.SPECIAL_POWER, AttributeModifier.Operation.ADD_VALUE, "rpg_special", special);
        set(player, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, "rpg_armor", armor);
        set(player, Attributes.ARMOR_TOUGHNESS, AttributeModifier.Operation.ADD_VALUE, "rpg_toughness", tough);
        set(player, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, "rpg_speed", speed);
        set(player, ModAttributes.MAX_MANA, AttributeModifier.Operation.ADD_VALUE, "rpg_mana", mana);
        set(player, ModAttributes.MAX_MANA, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_mana_race", raceMana);
        set(player, ModAttributes.MAX_MANA, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_talent_mana", 0.0);
        // Races that can't use magic lose all mana.
        set(player, ModAttributes.MAX_MANA, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_no_magic", race != null && !race.canUseMagic() ? -1.0 : 0.0);
        set(player, ModAttributes.MANA_REGEN, AttributeModifier.Operation.ADD_VALUE, "rpg_regen", regen);
        set(player, ModAttributes.MANA_REGEN, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_regen_race", raceRegen);
        set(player, ModAttributes.SPELL_POWER, AttributeModifier.Operation.ADD_VALUE, "rpg_power", power);
        set(player, ModAttributes.COOLDOWN_REDUCTION, AttributeModifier.Operation.ADD_VALUE, "rpg_cdr", 0.0);
        set(player, ModAttributes.MAGIC_RESISTANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_magic_resistance", magicRes);
        // Racial passives.
        set(player, Attributes.BLOCK_BREAK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, "rpg_dwarf_mining", race == Race.DWARF ? 0.20 : 0.0);
        set(player, Attributes.SCALE, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, "rpg_dwarf_scale", scale);
        set(player, NeoForgeMod.SWIM_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE,
                "rpg_lizard_swim", race == Race.LIZARDMAN ? 0.60 : race == Race.VERMIAN ? 0.50 : 0.0);
        set(player, Attributes.JUMP_STRENGTH, AttributeModifier.Operation.ADD_VALUE,
                "rpg_simian_jump", race == Race.SIMIAN ? 0.10 : 0.0);
        set(player, Attributes.SAFE_FALL_DISTANCE, AttributeModifier.Operation.ADD_VALUE,
                "rpg_simian_fall", race == Race.SIMIAN ? 3.0 : race == Race.BAFOLK ? 3.0
                        : race == Race.GOBLIN ? 2.0 : 0.0);
        set(player, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE,
                "rpg_orc_knockback", race == Race.ORC ? 0.10
                        : race == Race.TALPIAN ? 0.15
                        : race == Race.OGRE ? 0.50
                        : race == Race.TROLL ? 1.0
                        : race == Race.BAFOLK ? 0.10
                        : 0.0);
        set(player, Attributes.ATTACK_KNOCKBACK, AttributeModifier.Operation.ADD_VALUE,
                "rpg_ogre_knockback", race == Race.OGRE ? 1.5 : 0.0);
        // The automaton frame: 15% physical resistance and extra knockback resistance.
        set(player, ModAttributes.PHYSICAL_RESISTANCE, AttributeModifier.Operation.ADD_VALUE,
                "rpg_automaton_frame", race == Race.AUTOMATON ? 0.15 : 0.0);
        set(player, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE,
                "rpg_automaton_knockback", race == Race.AUTOMATON ? 0.20 : 0.0);
        // Talpian fur: armor and toughness from the fur tier of the remembered metal diet.
        int fur = race == Race.TALPIAN ? TalpianTraits.Fur.of(d.getMetalDiet()).power : 0;
        set(player, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, "rpg_talpian_fur", fur * TalpianTraits.ARMOR_PER_FUR);
        set(player, Attributes.ARMOR_TOUGHNESS, AttributeModifier.Operation.ADD_VALUE, "rpg_talpian_fur_toughness", fur * TalpianTraits.TOUGHNESS_PER_FUR);
        // Class passive baselines.
        set(player, Attributes.MAX_HEALTH, AttributeModifier.Operation.ADD_VALUE, "rpg_class_health", ClassTraits.baseHealth(passiveCls));
        set(player, Attributes.ARMOR, AttributeModifier.Operation.ADD_VALUE, "rpg_class_armor", ClassTraits.baseArmor(passiveCls));
        set(player, Attributes.ARMOR, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_class_armor_mult", ClassTraits.armorMultiplier(passiveCls));
        set(player, Attributes.ATTACK_DAMAGE, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_class_damage", ClassTraits.damageMultiplier(passiveCls));
        set(player, Attributes.ATTACK_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_class_attack_speed", ClassTraits.attackSpeedMultiplier(passiveCls));
        set(player, Attributes.MOVEMENT_SPEED, AttributeModifier.Operation.ADD_MULTIPLIED_BASE, "rpg_class_speed", ClassTraits.speed(passiveCls));
        set(player, Attributes.KNOCKBACK_RESISTANCE, AttributeModifier.Operation.ADD_VALUE, "rpg_class_knockback", ClassTraits.knockbackResistance(passiveCls));
        set(player, ModAttributes.MAX_MANA, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_class_mana", ClassTraits.manaMultiplier(passiveCls));
        set(player, ModAttributes.MANA_REGEN, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL, "rpg_class_regen", ClassTraits.regenMultiplier(passiveCls));
        set(player, ModAttributes.SPELL_POWER, AttributeModifier.Operation.ADD_VALUE, "rpg_class_power", ClassTraits.spellPower(passiveCls));

        float maxHp = player.getMaxHealth();
        // The small tolerance stops float noise from counting as a rise; dead players are skipped
        // so they don't come back.
        if (maxHp > oldMaxHp + 1.0e-4f && player.isAlive()) {
            // Keeps the same fill: 10/20 HP becoming 30 max gives 15.
            player.setHealth(Math.min(maxHp, hpRatio * maxHp));
        } else if (player.getHealth() > maxHp) {
            // The maximum dropped - clamp so health can't exceed it.
            player.setHealth(maxHp);
        }
        // maxMana falls back to 50 if the attribute is missing, matching the ratio taken at the
        // start.
        double maxMana = maxMana(player);
        if (maxMana > oldMaxMana + 1.0e-4) {
            d.setMana((float) Math.min(maxMana, manaRatio * maxMana));
        } else if (d.getMana() > maxMana) {
            d.setMana((float) maxMana);
        }
    }

    /** The {@code magic_resistance} attribute clamped at the 90% cap. */
    public static double magicResistance(LivingEntity entity) {
        AttributeInstance inst = entity.getAttribute(ModAttributes.MAGIC_RESISTANCE);
        // A missing attribute counts as no resistance.
        return inst == null ? 0 : Math.min(0.9, inst.getValue());
    }

    /** An entity attribute's live value, or a fallback when the entity has no instance of it. */
    public static double attr(LivingEntity entity, Holder<Attribute> attr, double fallback) {
        AttributeInstance inst = entity.getAttribute(attr);
        return inst == null ? fallback : inst.getValue();
    }

    /**
     * The hidden passive rank from the player's level, including the levels granted by a worn
     * ring of transcendence.
     */
    public static double passiveRank(PlayerRpgData d, @Nullable Player player) {
        // A null player skips the ring, giving the level-only rank.
        return Leveling.passiveStat(d.getLevel() - 1 + (player == null ? 0 : ringLevels(player)));
    }

    /**
     * The rank the stat formulas credit a skill: the placed rank plus the passive class's hidden
     * share of {@link #passiveRank} (which only fills up to {@link Skill#DEFENSIVE_CAP}), capped at
     * the skill's {@link Skill#maxRank()}. A worn powered suit fixes the skills it replaces at 65.
     * {@code player} may be null.
     */
    public static double effectiveRank(PlayerRpgData d, @Nullable Player player, Skill s) {
        if (player != null && PoweredSuit.replaces(s) && PoweredSuit.worn(player)) {
            // The suit overrides placed and hidden ranks completely, even above 65.
            return PoweredSuit.FIXED_RANK;
        }
        double placed = d.getSkill(s);
        double share = RpgClass.passiveShare(d.passiveClass(), s);
        // Hidden ranks fill only the gap below 100: with 80 placed, at most 20 hidden count; from
        // 100 placed, none.
        double hidden = Math.min(passiveRank(d, player) * share,
                        Math.max(0.0, Skill.DEFENSIVE_CAP - placed));
        // The final cap keeps capped skills at 100 even with hidden ranks.
        return Math.min(placed + hidden, s.maxRank());
    }

    /** The rank to display in the character overlay: the raw placed rank. */
    public static int visibleRank(PlayerRpgData d, Skill s) {
        return d.getSkill(s);
    }

    /** Levels granted by a Ring of Transcendence worn in a Curios slot. */
    public static int ringLevels(Player player) {
        // Players with no Curios inventory get no ring levels.
        return CuriosApi.getCuriosInventory(player)
                .map(inv -> inv.isEquipped(ModItems.RING_OF_TRANSCENDENCE.get()))
                .orElse(false) ? RING_LEVELS : 0;
    }

    // Replaces the modifier with the given id; the old one is always removed first.
    private static void set(Player player, Holder<Attribute> attr, AttributeModifier.Operation op, String path, double amount) {
        AttributeInstance inst = player.getAttribute(attr);
        if (inst == null) {
            return; // entity lacks this attribute
        }
        ResourceLocation id = ZalvoRo.id(path);
        // Removing first makes repeated refreshes replace the modifier instead of stacking it.
        inst.removeModifier(id);
        // Skip near-zero amounts so no empty modifier is added.
        if (Math.abs(amount) > 1e-6) {
            inst.addPermanentModifier(new AttributeModifier(id, amount, op));
        }
    }

    public static double maxMana(Player player) {
        AttributeInstance inst = player.getAttribute(ModAttributes.MAX_MANA);
        // Without the attribute, 50 is the fallback max.
        return inst == null ? 50.0 : inst.getValue();
    }

    public static double manaRegen(Player player) {
        AttributeInstance inst = player.getAttribute(ModAttributes.MANA_REGEN);
        return inst == null ? BASE_MANA_REGEN : inst.getValue();
    }

    /** Cooldown reduction as a fraction, capped at 0.8. */
    public static double cooldownReduction(Player player) {
        AttributeInstance inst = player.getAttribute(ModAttributes.COOLDOWN_REDUCTION);
        return inst == null ? 0 : Math.min(0.8, inst.getValue()); // cap so cooldowns never drop to zero
    }
}
