/*
 * Gives each entity id a creature level, either pinned to one number or held within a [min, max]
 * band. exact(String) checks the VANILLA map first, then a string switch over mod and compat ids,
 * and returns -1 when neither matches. of() turns that into a two-element band: a pin becomes {n,
 * n}, an unlisted "minecraft:" id becomes 1 to VANILLA_MAX_LEVEL, and anything else gets a fixed
 * or open band. clamp() forces a level into that band. The EntityType overloads turn the type into
 * its registry key string and reuse the String versions, and the Mob overloads add per-instance
 * pins on top of the type's value.
 */
package com.zalvoro.rpg;

import com.zalvoro.baharuth.BaziwoodEntity;
import com.zalvoro.baharuth.FluderEntity;
import com.zalvoro.baharuth.LeinasEntity;
import com.zalvoro.baharuth.NimbleEntity;
import com.zalvoro.bluerose.BlueRoseEntity;
import com.zalvoro.cemetery.ClementineEntity;
import com.zalvoro.cemetery.KhajiitEntity;
import com.zalvoro.compat.VillageCompat;
import com.zalvoro.dragon.WhiteDragonKingEntity;
import com.zalvoro.elf.ElfChiefEntity;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.entity.BroodSpiderEntity;
import com.zalvoro.entity.CorpseCollectorEntity;
import com.zalvoro.entity.DarkYoungEntity;
import com.zalvoro.entity.DominionAuthorityEntity;
import com.zalvoro.entity.DoomLordEntity;
import com.zalvoro.entity.ElementalSkullEntity;
import com.zalvoro.entity.EnvyEntity;
import com.zalvoro.entity.GreedEntity;
import com.zalvoro.entity.HanzoEntity;
import com.zalvoro.entity.JackTheRipperEntity;
import com.zalvoro.entity.PrinceObservationEntity;
import com.zalvoro.entity.ShadowDemonEntity;
import com.zalvoro.entity.TroopWolfEntity;
import com.zalvoro.entity.WrathEntity;
import com.zalvoro.holykingdom.NeiaEntity;
import com.zalvoro.human.Faction;
import com.zalvoro.human.HumanGuardEntity;
import com.zalvoro.human.VillageChiefEntity;
import com.zalvoro.kingdom.AzuthEntity;
import com.zalvoro.kingdom.BrainEntity;
import com.zalvoro.kingdom.ClimbEntity;
import com.zalvoro.kingdom.StronoffEntity;
import com.zalvoro.lizard.LizardChiefEntity;
import com.zalvoro.lycan.LycanthropeChiefEntity;
import com.zalvoro.lycan.LycanthropeEntity;
import com.zalvoro.monster.DoppelgangerEntity;
import com.zalvoro.monster.FrostGiantEntity;
import com.zalvoro.monster.GorvakEntity;
import com.zalvoro.monster.GuuEntity;
import com.zalvoro.platinum.PlatinumArmorEntity;
import com.zalvoro.sixarms.DavernochEntity;
import com.zalvoro.sixarms.EdstromEntity;
import com.zalvoro.sixarms.MalmvistEntity;
import com.zalvoro.sixarms.PeshurianEntity;
import com.zalvoro.sixarms.SucculentEntity;
import com.zalvoro.sixarms.ZeroEntity;
import com.zalvoro.theocracy.NigunEntity;
import com.zalvoro.theocracy.ScriptureCaptainEntity;
import com.zalvoro.theocracy.ZesshiEntity;
import com.zalvoro.tomb.ArchitectEntity;
import com.zalvoro.tomb.AurellaEntity;
import com.zalvoro.tomb.CocotusEntity;
import com.zalvoro.tomb.GreatTombLordEntity;
import com.zalvoro.tomb.JaldabaothEntity;
import com.zalvoro.tomb.MarelloEntity;
import com.zalvoro.tomb.MomoneEntity;
import com.zalvoro.tomb.ReflectanceEntity;
import com.zalvoro.tomb.SakaarsActorEntity;
import com.zalvoro.tomb.SaktearEntity;
import com.zalvoro.tomb.ScapegoatEntity;
import com.zalvoro.tomb.SebastianEntity;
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
     * Every member is static, so the class is never instantiated.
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
        // Ids here are bare paths; vanilla() adds the namespace. Any id listed in this block is
        // pinned, so of("minecraft:zombie") gives {2, 2} rather than the 1 to 5 band used for
        // unlisted vanilla ids.
        vanilla(1, "silverfish", "endermite", "villager");
        vanilla(2, "zombie", "husk", "drowned", "zombie_villager", "spider", "cave_spider", "slime", "snow_golem");
        vanilla(3, "skeleton", "stray", "bogged", "phantom", "zombified_piglin", "magma_cube");
        vanilla(4, "creeper", "piglin", "hoglin", "guardian", "vex", "breeze");
        // This top group sits at level 5, equal to VANILLA_MAX_LEVEL, so even the strongest pinned
        // vanilla creatures never exceed the cap that unlisted vanilla creatures get.
        vanilla(5, "enderman", "blaze", "ghast", "wither_skeleton", "piglin_brute", "ravager", "zoglin", "shulker",
                "elder_guardian", "warden", "wither", "ender_dragon", "iron_golem");
    }

    /**
     * Builds keys such as "minecraft:silverfish" to match the full ids passed to exact(String).
     * The map is filled once by the static block and only read after that. An id given twice keeps
     * the level from the later call, because put overwrites.
     */
    private static void vanilla(int level, String... ids) {
        for (String id : ids) VANILLA.put("minecraft:" + id, level);
    }

    // ── Accessors ──

    /** The pinned level for this exact entity, or {@code -1} if it has none of its own. */
    public static int exact(String entityId) {
        // The map lookup runs first and returns straight away on a hit. The switch below has no
        // "minecraft:" cases, so the two sources never overlap.
        Integer vanilla = VANILLA.get(entityId);
        if (vanilla != null) return vanilla;
        // Matching is exact and case-sensitive on the full "namespace:path" string. Callers treat
        // only results above zero as a pin, so any case that resolves to 0 or less acts like no
        // pin in of() and clamp(Mob).
        return switch (entityId) {
            case "zalvoro:goblin"       -> GOBLIN_LEVEL;
            case "zalvoro:ogre"         -> OGRE_LEVEL;
            case "zalvoro:troll", "zalvoro:war_troll" -> TROLL_LEVEL;
            case "zalvoro:gorvak"       -> GorvakEntity.LEVEL;
            case "zalvoro:guu"          -> GuuEntity.LEVEL;
            case "zalvoro:great_tomb_lord" -> GreatTombLordEntity.LEVEL;
            case "zalvoro:jaldabaoth"    -> JaldabaothEntity.LEVEL;
            case "zalvoro:sebastian" -> SebastianEntity.LEVEL;
            case "zalvoro:saktear" -> SaktearEntity.LEVEL;
            case "zalvoro:cocotus" -> CocotusEntity.LEVEL;
            case "zalvoro:aurella" -> AurellaEntity.LEVEL;
            case "zalvoro:marello" -> MarelloEntity.LEVEL;
            case "zalvoro:architect" -> ArchitectEntity.LEVEL;
            case "zalvoro:scapegoat" -> ScapegoatEntity.LEVEL;
            case "zalvoro:sakaars_actor" -> SakaarsActorEntity.LEVEL;
            case "zalvoro:reflectance" -> ReflectanceEntity.LEVEL;
            case "zalvoro:lupusregina" -> com.zalvoro.tomb.LupusreginaEntity.LEVEL;
            case "zalvoro:climb"     -> ClimbEntity.LEVEL;
            case "zalvoro:brain"     -> BrainEntity.LEVEL;
            case "zalvoro:stronoff"  -> StronoffEntity.LEVEL;
            // Each lizard chief gets the level field of its own enum constant, so these levels are
            // changed in that enum, not here.
            case "zalvoro:zaryusu"   -> LizardChiefEntity.Chief.ZARYUSU.level;
            case "zalvoro:shasuryu"  -> LizardChiefEntity.Chief.SHASURYU.level;
            case "zalvoro:crusch"    -> LizardChiefEntity.Chief.CRUSCH.level;
            case "zalvoro:zenberu"   -> LizardChiefEntity.Chief.ZENBERU.level;
            case "zalvoro:kyuku"     -> LizardChiefEntity.Chief.KYUKU.level;
            case "zalvoro:sukyu"     -> LizardChiefEntity.Chief.SUKYU.level;
            case "zalvoro:momone"    -> MomoneEntity.LEVEL;
            // The Blue Rose members also take their level from a field on their enum constant.
            case "zalvoro:tina"      -> BlueRoseEntity.Member.TINA.level;
            case "zalvoro:tia"       -> BlueRoseEntity.Member.TIA.level;
            case "zalvoro:gagaran"   -> BlueRoseEntity.Member.GAGARAN.level;
            case "zalvoro:lakyus"    -> BlueRoseEntity.Member.LAKYUS.level;
            case "zalvoro:evileye"   -> BlueRoseEntity.Member.EVILEYE.level;
            case "zalvoro:platinum_armor" -> PlatinumArmorEntity.LEVEL;
            case "zalvoro:azuth" -> AzuthEntity.LEVEL;
            case "zalvoro:nigun" -> NigunEntity.LEVEL;
            case "zalvoro:sunlight_scripture" -> 25;
            case "zalvoro:neia"      -> NeiaEntity.LEVEL;
            case "zalvoro:davernoch" -> DavernochEntity.LEVEL;
            case "zalvoro:peshurian" -> PeshurianEntity.LEVEL;
            case "zalvoro:edstrom"   -> EdstromEntity.LEVEL;
            case "zalvoro:malmvist"  -> MalmvistEntity.LEVEL;
            case "zalvoro:succulent" -> SucculentEntity.LEVEL;
            case "zalvoro:zero"       -> ZeroEntity.LEVEL;
            case "zalvoro:fluder"     -> FluderEntity.LEVEL;
            case "zalvoro:baziwood"   -> BaziwoodEntity.LEVEL;
            case "zalvoro:leinas"     -> LeinasEntity.LEVEL;
            case "zalvoro:nimble"     -> NimbleEntity.LEVEL;
            case "zalvoro:scripture_captain" -> ScriptureCaptainEntity.LEVEL;
            case "zalvoro:zesshi" -> ZesshiEntity.LEVEL;
            // The insectoids, both kinds
            case "zalvoro:insectoid", "zalvoro:insectoid_tribesman" -> 40;
            case "zalvoro:frost_giant" -> FrostGiantEntity.LEVEL;
            case "zalvoro:doppelganger" -> DoppelgangerEntity.LEVEL;
            case "zalvoro:dragonoid_tribesman" -> DRAGONOID_TRIBE_LEVEL;
            // The other tribesmen
            case "zalvoro:orc_tribesman"        -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:vermian_tribesman"    -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:simian_tribesman"     -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:ferrat_tribesman"     -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:pterian_tribesman"    -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:elytrian_tribesman"   -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:ophidian_tribesman"   -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:bafolk_tribesman"     -> MobLevelEvents.TRIBE_LEVEL;
            case "zalvoro:lizardman"            -> MobLevelEvents.LIZARD_LEVEL;
            case "zalvoro:lizardman_chieftain"  -> MobLevelEvents.LIZARD_CHIEFTAIN_LEVEL;
            case "zalvoro:human_guard"          -> MobLevelEvents.HUMAN_GUARD_LEVEL;
            case "zalvoro:dwarf"                -> MobLevelEvents.DWARF_LEVEL;
            case "zalvoro:dwarf_chief"          -> MobLevelEvents.DWARF_CHIEF_LEVEL;
            case "zalvoro:elf"                  -> MobLevelEvents.ELF_LEVEL;
            // The lycanthrope and its chief read LEVEL constants from their own entity classes,
            // unlike the lizard, dwarf and elf entries above, which read from MobLevelEvents.
            case "zalvoro:lycanthrope"          -> LycanthropeEntity.LEVEL;
            case "zalvoro:lycan_chief"          -> LycanthropeChiefEntity.LEVEL;
            case "zalvoro:skeleton_warrior", "zalvoro:skeleton_servant" -> SKELETON_WARRIOR_LEVEL;
            case "zalvoro:revenant"          -> REVENANT_LEVEL;
            case "zalvoro:lich"              -> LICH_LEVEL;
            case "zalvoro:death_knight"      -> DEATH_KNIGHT_LEVEL;
            case "zalvoro:death_warrior"     -> DEATH_WARRIOR_LEVEL;
            case "zalvoro:jack_the_ripper"   -> JackTheRipperEntity.LEVEL;
            case "zalvoro:pe_riyuro"         -> 38;
            case "zalvoro:corpse_collector"  -> CorpseCollectorEntity.LEVEL;
            case "zalvoro:hanzo"             -> HanzoEntity.LEVEL;
            case "zalvoro:imp"               -> IMP_LEVEL;
            case "zalvoro:shadow_demon"      -> ShadowDemonEntity.LEVEL;
            case "zalvoro:brood_spider"      -> BroodSpiderEntity.LEVEL;
            case "zalvoro:evil_lord_wrath"   -> WrathEntity.LEVEL;
            case "zalvoro:evil_lord_greed"   -> GreedEntity.LEVEL;
            case "zalvoro:evil_lord_envy"    -> EnvyEntity.LEVEL;
            case "zalvoro:minor_vampire"     -> VAMPIRE_LEVEL;
            case "zalvoro:mud_elemental"     -> MUD_ELEMENTAL_LEVEL;
            case "zalvoro:archangel_flame"   -> ARCHANGEL_FLAME_LEVEL;
            case "zalvoro:dominion_authority" -> DominionAuthorityEntity.LEVEL;
            case "zalvoro:prince_observation" -> PrinceObservationEntity.LEVEL;
            case "zalvoro:dark_young"        -> DarkYoungEntity.LEVEL;
            case "zalvoro:victim_angel"      -> 35;
            case "zalvoro:elf_chief"         -> ElfChiefEntity.LEVEL;
            case "zalvoro:doom_lord"         -> DoomLordEntity.LEVEL;
            case "zalvoro:elemental_skull"   -> ElementalSkullEntity.LEVEL;
            case "zalvoro:khajiit"           -> KhajiitEntity.LEVEL;
            case "zalvoro:clementine"        -> ClementineEntity.LEVEL;
            // Beasts take their kind's wild level
            case "zalvoro:forest_venerable"  -> BeastEntity.Kind.VENERABLE.wildLevel;
            // Each beast here takes the wildLevel of its BeastEntity.Kind constant, while the
            // white dragon king among them uses its own class constant.
            case "zalvoro:griffin"           -> BeastEntity.Kind.GRIFFIN.wildLevel;
            case "zalvoro:naga"              -> BeastEntity.Kind.NAGA.wildLevel;
            case "zalvoro:basilisk"          -> BeastEntity.Kind.BASILISK.wildLevel;
            case "zalvoro:ice_dragon"        -> BeastEntity.Kind.ICE_DRAGON.wildLevel;
            case "zalvoro:white_dragon_king" -> WhiteDragonKingEntity.LEVEL;
            case "zalvoro:skeleton_dragon"   -> BeastEntity.Kind.SKELETON_DRAGON.wildLevel;
            case "zalvoro:bicorn"            -> BeastEntity.Kind.BICORN.wildLevel;
            case "zalvoro:fenrir"            -> BeastEntity.Kind.FENRIR.wildLevel;
            case "zalvoro:itzamna"           -> BeastEntity.Kind.ITZAMNA.wildLevel;
            case "zalvoro:hydra"             -> BeastEntity.Kind.HYDRA.wildLevel;
            case "zalvoro:soul_eater"        -> BeastEntity.Kind.SOUL_EATER.wildLevel;
            case "zalvoro:troop_wolf"        -> TroopWolfEntity.LEVEL;
            case "zalvoro:village_chief"     -> VillageChiefEntity.LEVEL;
            // An id from the guard villagers namespace, pinned through the compat class's
            // constant. Only this exact id matches; no other id in that namespace is pinned.
            case "guardvillagers:guard" -> VillageCompat.GV_GUARD_LEVEL;
            // -1 is the "no pin" sentinel, which sends of() on to its band rules.
            default -> -1;
        };
    }

    /** The pinned level for this entity type, or {@code -1} if it has none of its own. */
    public static int exact(EntityType<?> type) {
        // The registry key's toString is the "namespace:path" form used as keys by the String
        // overload.
        return exact(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString());
    }

    /**
     * The pinned level for a tuned <em>instance</em>, or {@code -1} if its type has none.
     *
     * <p>Most instances defer to their type. A tribal chief sits five levels above his type, and a Holy
     * Kingdom guard is pinned at 20.
     */
    public static int exact(Mob mob) {
        // Starts from the type's pin, which may be -1. The chief bonus is added only when that pin
        // is above zero, so a chief of an unpinned type stays at -1 instead of becoming
        // CHIEF_BONUS - 1.
        int level = exact(mob.getType());
        // A chief stands above his type
        if (level > 0 && mob instanceof TribesmanEntity t && t.getRole() == TribesmanEntity.Role.CHIEF)
            level += MobLevelEvents.CHIEF_BONUS;
        // A Holy Kingdom guard has its own fixed level
        if (mob instanceof HumanGuardEntity g
                && g.getFaction() == Faction.HOLY_KINGDOM
                && g.getRole() == HumanGuardEntity.Role.GUARD) {
            // This assignment replaces whatever the type pin and the chief step produced. A Holy
            // Kingdom guard with the GUARD role therefore always gets HOLY_PALADIN_LEVEL, whatever
            // its type's pin is.
            level = MobLevelEvents.HOLY_PALADIN_LEVEL;
        }
        // May still be -1 when neither the type nor the instance rules pin a level.
        return level;
    }

    /**
     * The level band for this creature — {@code [min, max]}. Always two numbers.
     */
    public static int[] of(String entityId) {
        // A pin gives a one-value band. For example, "zalvoro:goblin" resolves to 10 and returns
        // {10, 10}.
        int exact = exact(entityId);
        if (exact > 0) return new int[]{exact, exact};
        // Reached only for vanilla ids that are not in VANILLA. For example, "minecraft:pig" gets
        // {1, 5}.
        if (entityId.startsWith("minecraft:")) return new int[]{1, VANILLA_MAX_LEVEL};
        // The remaining unpinned ids get either a fixed band or, by default, 1 up to
        // Integer.MAX_VALUE. Each call returns a new array, so callers may change it without
        // affecting later calls.
        return switch (entityId) {
            case "zalvoro:talpian"        -> new int[]{10, 30};
            case "zalvoro:human_commoner" -> new int[]{1, 5};
            // With the top at Integer.MAX_VALUE, clamp only raises levels below 1 and leaves every
            // higher level as it is.
            default                           -> new int[]{1, Integer.MAX_VALUE}; // unbounded
        };
    }

    /** {@code level} held inside the creature's band. */
    public static int clamp(String entityId, int level) {
        // Every band built by of() has b[0] <= b[1], which the formula below depends on.
        int[] b = of(entityId);
        // Caps at max first, then floors at min. For example, a talpian with level 50 gives
        // min(50, 30) = 30, then max(10, 30) = 30. With level 0 it gives min(0, 30) = 0, then
        // max(10, 0) = 10.
        return Math.max(b[0], Math.min(level, b[1]));
    }

    /** {@code level} held inside the creature's band. */
    public static int clamp(EntityType<?> type, int level) {
        // Uses the same registry-key conversion as exact(EntityType).
        return clamp(BuiltInRegistries.ENTITY_TYPE.getKey(type).toString(), level);
    }

    /** {@code level} held inside the creature's band — honouring a tuned instance's pinned value. */
    public static int clamp(Mob mob, int level) {
        // An instance pin wins outright and ignores level. For example, a Holy Kingdom guard
        // returns HOLY_PALADIN_LEVEL whatever level is passed in.
        int exact = exact(mob);
        // A pinned type always makes exact(mob) positive, so the fallback is reached only for
        // unpinned types and applies their band.
        return exact > 0 ? exact : clamp(mob.getType(), level);
    }
}
