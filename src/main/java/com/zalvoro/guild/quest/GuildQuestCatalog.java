/*
 * Holds a fixed, in-memory catalog of guild quest templates, built once by the static initializer:
 * hunts and rescues, each with a difficulty, an XP value and kill objectives named by entity-type
 * id strings. The private helpers hunt and rescue fill an insertion-ordered template map, plus a
 * side map of captive types for rescues. Lookups such as get and of read that map, while far,
 * waves and boss classify a template by its id or by the UNIQUE set. Kills are matched by
 * comparing registry key strings, and names and icons are resolved through the built-in entity
 * registry, with fallbacks when an id fails to parse or is not registered.
 */
package com.zalvoro.guild.quest;

import com.zalvoro.rpg.MobLevelBounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

public final class GuildQuestCatalog {

    private GuildQuestCatalog() {}

    public enum Kind { HUNT, RESCUE }

    /**
     * Upper bound of the reward clamp; every registered template uses a difficulty from 1 to 5.
     */
    public static final int MAX_DIFFICULTY = 5;

    /**
     * One objective: kill {@code count} of any of the {@code accepted} entity types.
     * {@code labelKey} (optional) is a translation key used as the objective's name instead
     * of the main entity's description.
     */
    public record Target(int count, List<String> accepted, @Nullable String labelKey) {
        /**
         * The first accepted type stands for the whole objective in targetName and icon; an empty
         * accepted list makes this throw IndexOutOfBoundsException.
         */
        public String main() {
            return accepted.get(0);
        }
    }

    /** Money reward per difficulty (indices 1..5 are used). */
    public static final long[] REWARDS = {0L, 200L, 500L, 1000L, 2000L, 5000L};

    /** Money reward for a difficulty, clamped to 1..5. */
    public static long rewardFor(int difficulty) {
        // Out-of-range difficulties are clamped, so index 0 is never read: difficulty 0 becomes 1
        // and pays 200, and difficulty 7 becomes 5 and pays 5000.
        return REWARDS[Math.max(1, Math.min(MAX_DIFFICULTY, difficulty))];
    }

    public record Template(String id, Kind kind, int difficulty, long xp, List<Target> targets) {
        public Component title() {
            // The translation key is built from the id, for example "guild_quest.zalvoro.lich".
            return Component.translatable("guild_quest.zalvoro." + id);
        }

        /** Money reward for this quest's difficulty. */
        public long reward() {
            return rewardFor(difficulty);
        }
    }

    /**
     * Iteration follows registration order in the static block, which decides the order of
     * equal-difficulty templates returned by of.
     */
    private static final Map<String, Template> TEMPLATES = new LinkedHashMap<>();

    /** Captive entity type per rescue template. */
    private static final Map<String, String> CAPTIVES = new LinkedHashMap<>();

    @Nullable
    public static String captive(@Nullable Template t) {
        // Returns null for a null template and for any id without a captive entry, which includes
        // every hunt.
        return t == null ? null : CAPTIVES.get(t.id());
    }

    /** Far-afield quests. */
    private static final Set<String> FAR = Set.of("neia");

    /**
     * Waves for hunts made of several targets. Each wave is a list of indices into
     * {@code targets}.
     */
    private static final Map<String, int[][]> WAVES = Map.of(
            "blue_rose", new int[][] { {0, 1}, {2}, {3}, {4} },
            "six_arms", new int[][] { {4}, {3, 0}, {2, 1}, {5} },
            "black_scripture", new int[][] { {0}, {1} });

    /** Multi-wave sequence for a hunt, or {@code null} for a single-wave one. */
    @Nullable
    public static int[][] waves(Template t) {
        // The indices point into the template's targets list, so reordering a hunt's targets
        // changes its waves; for six_arms the first wave is index 4 ("succulent"), then 3 and 0,
        // then 2 and 1, then 5. Ids absent from WAVES give null, and a null template throws
        // NullPointerException.
        return WAVES.get(t.id());
    }

    /**
     * Objective without a label key.
     *
     * @param count    amount to kill
     * @param accepted entity types accepted to fill the objective
     */
    private static Target t(int count, String... accepted) {
        // With a null label key, targetName falls back to the main entity type's description.
        return new Target(count, List.of(accepted), null);
    }

    private static void hunt(String id, int difficulty, long xp, Target... targets) {
        // Map.put replaces any earlier template registered under the same id, so the last
        // registration wins.
        TEMPLATES.put(id, new Template(id, Kind.HUNT, difficulty, xp, List.of(targets)));
    }

    private static void rescue(String id, int difficulty, long xp, String captive, Target... acceptedForPower) {
        TEMPLATES.put(id, new Template(id, Kind.RESCUE, difficulty, xp, List.of(acceptedForPower)));
        // The captive is kept apart from the targets, which list the guards to kill; a repeated
        // rescue id overwrites both maps.
        CAPTIVES.put(id, captive);
    }

    static {
        // --- HUNT ---
        hunt("zombies", 1, 300, t(6, "zalvoro:revenant"));
        hunt("skeletons", 1, 350, t(8, "zalvoro:skeleton_warrior"));
        hunt("goblin_scouts", 1, 300, t(6, "zalvoro:goblin"));
        hunt("night_patrol", 2, 800,
                t(6, "zalvoro:skeleton_warrior"), t(4, "zalvoro:revenant"), t(4, "zalvoro:goblin"));

        hunt("skeleton_warriors", 2, 550, t(10, "zalvoro:skeleton_warrior"));
        hunt("revenants", 2, 550, t(10, "zalvoro:revenant"));
        hunt("goblins", 2, 500, t(12, "zalvoro:goblin"));
        hunt("talpians", 2, 650, t(4, "zalvoro:talpian"));

        hunt("ogres", 3, 1000, t(3, "zalvoro:ogre"));
        hunt("greenskins", 3, 1200, t(10, "zalvoro:goblin"), t(2, "zalvoro:ogre"));
        hunt("frontier", 3, 1100, t(8, "zalvoro:revenant"), t(6, "zalvoro:goblin"), t(1, "zalvoro:ogre"));
        hunt("restless_dead", 3, 1200, t(10, "zalvoro:skeleton_warrior"), t(10, "zalvoro:revenant"));
        hunt("nagas", 3, 900, t(4, "zalvoro:naga"));
        hunt("forest_venerables", 3, 1000, t(2, "zalvoro:forest_venerable"));

        hunt("griffins", 4, 1600, t(2, "zalvoro:griffin"));
        hunt("imps", 4, 1500, t(10, "zalvoro:imp"));
        hunt("wild_beasts", 4, 2200,
                t(3, "zalvoro:naga"), t(1, "zalvoro:forest_venerable"), t(1, "zalvoro:griffin"));
        hunt("trolls", 4, 1800, t(2, "zalvoro:troll"));
        hunt("monster_alliance", 4, 2500,
                t(8, "zalvoro:goblin"), t(2, "zalvoro:ogre"), t(1, "zalvoro:troll"));

        hunt("death_knight", 5, 5000, t(1, "zalvoro:death_knight"));
        hunt("death_warrior", 5, 6000, t(1, "zalvoro:death_warrior"));
        hunt("lich", 5, 5500, t(1, "zalvoro:lich"));
        hunt("undead_legion", 5, 6500,
                t(12, "zalvoro:skeleton_warrior"), t(12, "zalvoro:revenant"), t(1, "zalvoro:death_knight"));
        hunt("demon_host", 5, 6000, t(24, "zalvoro:imp"));
        // Registered among the difficulty-5 hunts but rated 4, so of(HUNT) moves it ahead of every
        // difficulty-5 entry.
        hunt("basilisk", 4, 2000, t(1, "zalvoro:basilisk"));
        hunt("ice_dragon", 5, 9000, t(1, "zalvoro:ice_dragon"));
        hunt("kingdom_champions", 5, 8000,
                t(1, "zalvoro:climb"), t(1, "zalvoro:brain"), t(1, "zalvoro:stronoff"));

        // --- HUNT: named uniques ---
        hunt("lizard_chiefs", 4, 7000,
                t(1, "zalvoro:zaryusu"), t(1, "zalvoro:shasuryu"), t(1, "zalvoro:crusch"),
                t(1, "zalvoro:zenberu"), t(1, "zalvoro:kyuku"), t(1, "zalvoro:sukyu"));
        hunt("dark_knight", 5, 12000, t(1, "zalvoro:momone"));
        hunt("blue_rose", 5, 10000,
                t(1, "zalvoro:tina"), t(1, "zalvoro:tia"), t(1, "zalvoro:gagaran"),
                t(1, "zalvoro:lakyus"), t(1, "zalvoro:evileye"));
        hunt("platinum_armor", 5, 20000, t(1, "zalvoro:platinum_armor"));
        hunt("azuth", 5, 15000, t(1, "zalvoro:azuth"));
        // This is the only id in FAR, so far is true just for this quest.
        hunt("neia", 4, 8000, t(1, "zalvoro:neia"));
        hunt("six_arms", 5, 15000,
                t(1, "zalvoro:davernoch"), t(1, "zalvoro:peshurian"), t(1, "zalvoro:edstrom"),
                t(1, "zalvoro:malmvist"), t(1, "zalvoro:succulent"), t(1, "zalvoro:zero"));
        hunt("four_knights", 4, 12000,
                t(1, "zalvoro:baziwood"), t(1, "zalvoro:leinas"), t(1, "zalvoro:nimble"));
        hunt("black_scripture", 5, 30000,
                t(1, "zalvoro:scripture_captain"), t(1, "zalvoro:zesshi"));

        hunt("jaldabaoth", 5, 15000, t(1, "zalvoro:jaldabaoth"));
        // XP is 0 here, yet the money reward still follows difficulty 3, giving 1000; its type is
        // also in UNIQUE, so boss treats it as a boss quest.
        hunt("godkin_bounty", 3, 0, t(1, "zalvoro:godkin_bounty"));

        // --- RESCUE: kill the targets; the captive type is kept in CAPTIVES ---
        rescue("rescue_human", 2, 700, "zalvoro:human_commoner",
                t(5, "zalvoro:goblin"));
        rescue("rescue_dwarf", 3, 1000, "zalvoro:dwarf",
                t(2, "zalvoro:ogre"), t(4, "zalvoro:goblin"));
        rescue("rescue_elf", 3, 1000, "zalvoro:elf",
                t(6, "zalvoro:skeleton_warrior"), t(4, "zalvoro:revenant"));
        rescue("rescue_lizardman", 4, 1500, "zalvoro:lizardman",
                t(2, "zalvoro:troll"), t(6, "zalvoro:goblin"));
    }

    /** Is this quest a far-afield one? */
    public static boolean far(Template t) {
        // Matches on the template id only, not on its targets.
        return FAR.contains(t.id());
    }

    /** Named unique entity types. */
    public static final Set<String> UNIQUE = Set.of(
            "zalvoro:climb", "zalvoro:brain", "zalvoro:stronoff",
            "zalvoro:momone", "zalvoro:zaryusu", "zalvoro:shasuryu", "zalvoro:crusch",
            "zalvoro:zenberu", "zalvoro:kyuku", "zalvoro:sukyu", "zalvoro:tina", "zalvoro:tia",
            "zalvoro:gagaran", "zalvoro:lakyus", "zalvoro:evileye", "zalvoro:platinum_armor",
            "zalvoro:azuth", "zalvoro:neia", "zalvoro:davernoch", "zalvoro:peshurian",
            "zalvoro:edstrom", "zalvoro:malmvist", "zalvoro:succulent", "zalvoro:zero",
            "zalvoro:baziwood", "zalvoro:leinas", "zalvoro:nimble", "zalvoro:scripture_captain",
            "zalvoro:zesshi", "zalvoro:godkin_bounty", "zalvoro:jaldabaoth");

    /** Does the target accept only unique types? */
    public static boolean unique(Target target) {
        // True only when every accepted type is in UNIQUE; an empty accepted list gives true.
        return UNIQUE.containsAll(target.accepted());
    }

    /** A boss quest is a hunt whose targets are all unique. */
    public static boolean boss(Template t) {
        // Returns false at the first target that is not unique: undead_legion fails on its
        // skeleton_warrior target, while kingdom_champions passes all three.
        for (Target target : t.targets()) {
            if (!unique(target)) {
                return false;
            }
        }
        // The kind is checked only after every target passes, so a rescue is never a boss, and a
        // hunt with no targets counts as one.
        return t.kind() == Kind.HUNT;
    }

    @Nullable
    public static Template get(String id) {
        // Returns null for an unregistered id.
        return TEMPLATES.get(id);
    }

    /** All templates of a given kind, in increasing difficulty order. */
    public static List<Template> of(Kind kind) {
        List<Template> out = new ArrayList<>();
        for (Template t : TEMPLATES.values()) {
            if (t.kind() == kind) {
                out.add(t);
            }
        }
        // List.sort is stable, so templates of equal difficulty keep their registration order.
        out.sort(Comparator.comparingInt(Template::difficulty));
        return out;
    }

    /** [min, max] level bounds over all accepted types of a target, from {@link MobLevelBounds}. */
    public static int[] levelRange(Target target) {
        // The starting values are replaced by the first accepted type's bounds; an empty accepted
        // list returns {Integer.MAX_VALUE, 0}.
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (String id : target.accepted()) {
            // Element 0 is read as the lower bound and element 1 as the upper bound, and both are
            // widened across all accepted types.
            int[] b = MobLevelBounds.of(id);
            min = Math.min(min, b[0]);
            max = Math.max(max, b[1]);
        }
        return new int[] { min, max };
    }

    /** Does the killed entity satisfy the target (one of the accepted types)? */
    public static boolean matches(Target target, Entity killed) {
        // The key is rendered as "namespace:path", so accepted entries must carry the full
        // namespaced id to match exactly.
        String key = BuiltInRegistries.ENTITY_TYPE.getKey(killed.getType()).toString();
        return target.accepted().contains(key);
    }

    /** Human-readable name of the objective. */
    public static Component targetName(Target target) {
        // An explicit label key takes precedence over any registry lookup.
        if (target.labelKey() != null) {
            return Component.translatable(target.labelKey());
        }
        // tryParse yields null for a malformed id and getOptional is empty for an unregistered
        // one; both cases fall back to showing the raw id text.
        ResourceLocation loc = ResourceLocation.tryParse(target.main());
        var type = loc == null ? null
                : BuiltInRegistries.ENTITY_TYPE.getOptional(loc).orElse(null);
        return type != null ? type.getDescription() : Component.literal(target.main());
    }

    /** Display icon: the target's spawn egg if it has one, otherwise a fallback item. */
    public static ItemStack icon(Target target) {
        // A malformed id gets a paper icon before any registry lookup.
        ResourceLocation loc = ResourceLocation.tryParse(target.main());
        if (loc == null) {
            return new ItemStack(Items.PAPER);
        }
        var type = BuiltInRegistries.ENTITY_TYPE.getOptional(loc).orElse(null);
        // The wither is checked before the spawn-egg lookup and always gets a nether star.
        if (type == EntityType.WITHER) {
            return new ItemStack(Items.NETHER_STAR);
        }
        // SpawnEggItem.byId returns null for a type without an egg, and both that case and an
        // unregistered type fall back to an iron sword.
        final var egg = type == null ? null : SpawnEggItem.byId(type);
        return egg != null ? new ItemStack(egg) : new ItemStack(Items.IRON_SWORD);
    }
}
