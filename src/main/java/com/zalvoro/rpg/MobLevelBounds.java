package com.zalvoro.rpg;

import com.zalvoro.bluerose.BlueRoseEntity;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.human.Faction;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.lizard.LizardChiefEntity;
import com.zalvoro.tribe.TribesmanEntity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;

/**
 * Creature levels, in one table: a pinned level per entity id where one exists, and a {@code [min, max]}
 * band for the rest.
 *
 * <p>Unlisted vanilla creatures fall in {@code 1} to {@link #VANILLA_MAX_LEVEL}; anything else unlisted is
 * unbounded above.
 */
public final class MobLevelBounds {

    /**
     * Static lookup only; never instantiated.
     */
    private MobLevelBounds() {}

    /** Goblin. */
    public static final int GOBLIN_LEVEL = 10;
    /** Ogre. */
    public static final int OGRE_LEVEL = 20;
    /** Troll and war troll. */
    public static final int TROLL_LEVEL = 25;

    /** Skeleton warrior and skeleton servant. */
    public static final int SKELETON_WARRIOR_LEVEL = 20;
    /** Revenant. */
    public static final int REVENANT_LEVEL = 20;
    /** Lich. */
    public static final int LICH_LEVEL = 30;
    /** Death knight. */
    public static final int DEATH_KNIGHT_LEVEL = 35;
    /** Death warrior. */
    public static final int DEATH_WARRIOR_LEVEL = 35;

    /** Imp. */
    public static final int IMP_LEVEL = 40;
    /** Minor vampire. */
    public static final int VAMPIRE_LEVEL = 50;

    /** Mud Elemental summon. */
    public static final int MUD_ELEMENTAL_LEVEL = 25;
    /** Archangel of Flames. */
    public static final int ARCHANGEL_FLAME_LEVEL = 25;

    /**
     * Dragonoid tribesman, pinned through {@link #exact(String)}.
     */
    public static final int DRAGONOID_TRIBE_LEVEL = 30;

    /**
     * Cap for unlisted <em>vanilla</em> creatures.
     */
    public static final int VANILLA_MAX_LEVEL = 5;

    // Pinned levels for vanilla creatures, keyed by full entity id.
    private static final Map<String, Integer> VANILLA = new HashMap<>();
    static {
        // Ids are prefixed with "minecraft:" by vanilla(), so "zombie" is stored as
        // "minecraft:zombie".
        vanilla(1, "silverfish", "endermite", "villager");
        vanilla(2, "zombie", "husk", "drowned", "zombie_villager", "spider", "cave_spider", "slime", "snow_golem");
        vanilla(3, "skeleton", "stray", "bogged", "phantom", "zombified_piglin", "magma_cube");
        vanilla(4, "creeper", "piglin", "hoglin", "guardian", "vex", "breeze");
        vanilla(5, "enderman", "blaze", "ghast", "wither_skeleton", "piglin_brute", "ravager", "zoglin", "shulker",
                "elder_guardian", "warden", "wither", "ender_dragon", "iron_golem");
    }

    /**
     * A later call with the same id overwrites the earlier level.
     */
    private static void vanilla(int level, String... ids) {
        for (String id : ids) VANILLA.put("minecraft:" + id, level);
    }

    // ── Accessors ──

    /** The pinned level for this exact entity, or {@code -1} if it has none of its own. */
    public static int exact(String entityId) {
        // The vanilla table is checked before the switch, so a vanilla id never reaches it.
        Integer vanilla = VANILLA.get(entityId);
        if (vanilla != null) return vanilla;
        // Ids must match the full namespaced form exactly; anything unlisted returns -1.
        return switch (entityId) {
            case "zalvoro:goblin"       -> GOBLIN_LEVEL;
            case "zalvoro:ogre"         -> OGRE_LEVEL;
            case "zalvoro:troll", "zalvoro:war_troll" -> TROLL_LEVEL;
            case "zalvoro:gorvak"       -> 35;
            case "zalvoro:guu"          -> 30;
            case "zalvoro:great_tomb_lord" -> 100;
            case "zalvoro:jaldabaoth"    -> 80;
            case "zalvoro:sebastian", "zalvoro:saktear", "zalvoro:cocotus",
                    "zalvoro:aurella", "zalvoro:marello", "zalvoro:architect" -> 100;
            case "zalvoro:scapegoat" -> 100;
            case "zalvoro:sakaars_actor", "zalvoro:reflectance" -> 100;
            case "zalvoro:lupusregina" -> com.zalvoro.tomb.LupusreginaEntity.LEVEL;
            case "zalvoro:climb"     -> 20;
            case "zalvoro:brain"     -> 30;
            case "zalvoro:stronoff"  -> 35;
            // Chief and Blue Rose levels come from their own enums, so a change there moves these
            // pins too.
            case "zalvoro:zaryusu"   -> LizardChiefEntity.Chief.ZARYUSU.level;
            case "zalvoro:shasuryu"  -> LizardChiefEntity.Chief.SHASURYU.level;
            case "zalvoro:crusch"    -> LizardChiefEntity.Chief.CRUSCH.level;
            case "zalvoro:zenberu"   -> LizardChiefEntity.Chief.ZENBERU.level;
            case "zalvoro:kyuku"     -> LizardChiefEntity.Chief.KYUKU.level;
            case "zalvoro:sukyu"     -> LizardChiefEntity.Chief.SUKYU.level;
            case "zalvoro:momone"    -> 100;
            case "zalvoro:tina"      -> BlueRoseEntity.Member.TINA.level;
            case "zalvoro:tia"       -> BlueRoseEntity.Member.TIA.level;
            case "zalvoro:gagaran"   -> BlueRoseEntity.Member.GAGARAN.level;
            case "zalvoro:lakyus"    -> BlueRoseEntity.Member.LAKYUS.level;
            case "zalvoro:evileye"   -> BlueRoseEntity.Member.EVILEYE.level;
            case "zalvoro:platinum_armor" -> 90;
            case "zalvoro:azuth" -> 60;
            case "zalvoro:nigun" -> 32;
            case "zalvoro:sunlight_scripture" -> 25;
            case "zalvoro:neia"      -> 23;
            case "zalvoro:davernoch" -> 24;
            case "zalvoro:peshurian" -> 27;
            case "zalvoro:edstrom"   -> 26;
            case "zalvoro:malmvist"  -> 23;
            case "zalvoro:succulent" -> 25;
            case "zalvoro:zero"       -> 29;
            case "zalvoro:fluder"     -> 41;
            case "zalvoro:baziwood"   -> 27;
            case "zalvoro:leinas"     -> 27;
            case "zalvoro:nimble"     -> 27;
            case "zalvoro:scripture_captain" -> 70;
            case "zalvoro:zesshi" -> 88;
            // The insectoids, both kinds
            case "zalvoro:insectoid", "zalvoro:insectoid_tribesman" -> 40;
            case "zalvoro:frost_giant" -> 30;
            case "zalvoro:doppelganger" -> 70;
            case "zalvoro:dragonoid_tribesman" -> DRAGONOID_TRIBE_LEVEL;
            // The other tribesmen
            case "zalvoro:orc_tribesman"        -> 10;
            case "zalvoro:vermian_tribesman"    -> 10;
            case "zalvoro:simian_tribesman"     -> 10;
            case "zalvoro:ferrat_tribesman"     -> 10;
            case "zalvoro:pterian_tribesman"    -> 10;
            case "zalvoro:elytrian_tribesman"   -> 10;
            case "zalvoro:ophidian_tribesman"   -> 10;
            case "zalvoro:bafolk_tribesman"     -> 10;
            case "zalvoro:lizardman"            -> 10;
            case "zalvoro:lizardman_chieftain"  -> 15;
            case "zalvoro:human_guard"          -> 5;
            case "zalvoro:dwarf"                -> 10;
            case "zalvoro:dwarf_chief"          -> 15;
            case "zalvoro:elf"                  -> 15;
            case "zalvoro:lycanthrope"          -> 20;
            case "zalvoro:lycan_chief"          -> 25;
            case "zalvoro:skeleton_warrior", "zalvoro:skeleton_servant" -> SKELETON_WARRIOR_LEVEL;
            case "zalvoro:revenant"          -> REVENANT_LEVEL;
            case "zalvoro:lich"              -> LICH_LEVEL;
            case "zalvoro:death_knight"      -> DEATH_KNIGHT_LEVEL;
            case "zalvoro:death_warrior"     -> DEATH_WARRIOR_LEVEL;
            case "zalvoro:jack_the_ripper"   -> 40;
            case "zalvoro:pe_riyuro"         -> 38;
            case "zalvoro:corpse_collector"  -> 40;
            case "zalvoro:hanzo"             -> 80;
            case "zalvoro:imp"               -> IMP_LEVEL;
            case "zalvoro:shadow_demon"      -> 30;
            case "zalvoro:brood_spider"      -> 25;
            case "zalvoro:evil_lord_wrath"   -> 84;
            case "zalvoro:evil_lord_greed"   -> 84;
            case "zalvoro:evil_lord_envy"    -> 80;
            case "zalvoro:minor_vampire"     -> VAMPIRE_LEVEL;
            case "zalvoro:mud_elemental"     -> MUD_ELEMENTAL_LEVEL;
            case "zalvoro:archangel_flame"   -> ARCHANGEL_FLAME_LEVEL;
            case "zalvoro:dominion_authority" -> 40;
            case "zalvoro:prince_observation" -> 38;
            case "zalvoro:dark_young"        -> 92;
            case "zalvoro:victim_angel"      -> 35;
            case "zalvoro:elf_chief"         -> 20;
            case "zalvoro:doom_lord"         -> 70;
            case "zalvoro:elemental_skull"   -> 68;
            case "zalvoro:khajiit"           -> 22;
            case "zalvoro:clementine"        -> 30;
            // Beasts take their kind's wild level
            case "zalvoro:forest_venerable"  -> BeastEntity.Kind.VENERABLE.wildLevel;
            case "zalvoro:griffin"           -> BeastEntity.Kind.GRIFFIN.wildLevel;
            case "zalvoro:naga"              -> BeastEntity.Kind.NAGA.wildLevel;
            case "zalvoro:basilisk"          -> BeastEntity.Kind.BASILISK.wildLevel;
            case "zalvoro:ice_dragon"        -> BeastEntity.Kind.ICE_DRAGON.wildLevel;
            case "zalvoro:white_dragon_king" -> 46;
            case "zalvoro:skeleton_dragon"   -> BeastEntity.Kind.SKELETON_DRAGON.wildLevel;
            case "zalvoro:bicorn"            -> BeastEntity.Kind.BICORN.wildLevel;
            case "zalvoro:fenrir"            -> BeastEntity.Kind.FENRIR.wildLevel;
            case "zalvoro:itzamna"           -> BeastEntity.Kind.ITZAMNA.wildLevel;
            case "zalvoro:hydra"             -> BeastEntity.Kind.HYDRA.wildLevel;
            case "zalvoro:soul_eater"        -> BeastEntity.Kind.SOUL_EATER.wildLevel;
            case "zalvoro:troop_wolf"        -> 14;
            case "zalvoro:village_chief"     -> 20;
            case "guardvillagers:guard" -> 10;
            // -1 means no pin; callers treat any value above 0 as pinned.
            default -> -1;
        };
    }

    /** The pinned level for this entity type, or {@code -1} if it has none of its own. */
    public static int exact(EntityType<?> type) {
        // Goes through the registry key, so a type resolves the same way as its id string.
        return exact(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    /**
     * The pinned level for a tuned <em>instance</em>, or {@code -1} if its type has none.
     *
     * <p>Most instances defer to their type. A tribal chief sits five levels above his type, and a Holy
     * Kingdom guard is pinned at 20.
     */
    public static int exact(Mob mob) {
        // Pinning is decided by the type first; the instance rules below only adjust it.
        int level = exact(mob.getType());
        // A chief stands above his type
        if (level > 0 && mob instanceof TribesmanEntity t && t.getRole() == TribesmanEntity.Role.CHIEF)
            level += 5;
        // A Holy Kingdom guard has its own fixed level
        if (mob instanceof HumanGuardEntity g
                && g.getFaction() == Faction.HOLY_KINGDOM
                && g.getRole() == HumanGuardEntity.Role.GUARD) {
            // Replaces whatever the type gave, even -1, so this guard is pinned whatever its type.
            level = 20;
        }
        return level;
    }

    /**
     * The level band for this creature — {@code [min, max]}. Always two numbers.
     */
    public static int[] of(String entityId) {
        int exact = exact(entityId);
        // A pinned level is its own band, e.g. goblin gives {10, 10}.
        if (exact > 0) return new int[]{exact, exact};
        // Unlisted vanilla creatures are capped at 5, e.g. a level of 9 clamps to 5.
        if (entityId.startsWith("minecraft:")) return new int[]{1, VANILLA_MAX_LEVEL};
        return switch (entityId) {
            case "zalvoro:talpian"        -> new int[]{10, 30};
            case "zalvoro:human_commoner" -> new int[]{1, 5};
            // Unlisted modded creatures keep any level from 1 upward.
            default                           -> new int[]{1, Integer.MAX_VALUE}; // unbounded
        };
    }

    /** {@code level} held inside the creature's band. */
    public static int clamp(String entityId, int level) {
        int[] b = of(entityId);
        // Raises to the band floor, then caps at the ceiling: talpian with 40 gives 30, with 3
        // gives 10.
        return Math.max(b[0], Math.min(level, b[1]));
    }

    /** {@code level} held inside the creature's band. */
    public static int clamp(EntityType<?> type, int level) {
        return clamp(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString(), level);
    }

    /** {@code level} held inside the creature's band — honouring a tuned instance's pinned value. */
    public static int clamp(Mob mob, int level) {
        int exact = exact(mob);
        // The instance pin wins outright, so a chief or Holy Kingdom guard ignores the passed
        // level.
        return exact > 0 ? exact : clamp(mob.getType(), level);
    }
}
