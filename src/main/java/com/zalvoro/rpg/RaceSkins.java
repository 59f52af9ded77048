package com.zalvoro.rpg;

import com.zalvoro.tribe.Tribe;

import java.util.UUID;

/**
 * Skin variants ("coloris") per race body. A body is picked from the race/sub-race, and each body
 * has a list of variants a player can cycle through.
 */
public final class RaceSkins {
    private RaceSkins() {}

    public static final String[] LIZARD = {"warrior_green", "warrior_dark", "hunter_brown", "shaman_teal"};
    public static final String[] INSECTOID = {"frost", "sapphire", "jade", "amethyst"};
    public static final String[] DOPPELGANGER = {"pale", "ash", "sand", "dusk"};
    public static final String[] OVERLORD = {"ivory", "bleached", "ash", "gilded"};
    public static final String[] REVENANT = {"revenant_ash", "revenant_bog", "revenant_crypt"};
    public static final String[] LICH = {"verdant", "violet", "azure", "ember"};

    // Monster races reuse the skin lists of their entities.
    public static final String[] GOBLIN = com.zalvoro.monster.GoblinEntity.SKIN_NAMES;
    public static final String[] OGRE = com.zalvoro.monster.OgreEntity.SKIN_NAMES;
    public static final String[] TROLL = com.zalvoro.monster.TrollEntity.SKIN_NAMES;
    /** War-trolls cycle their own list, apart from other trolls. */
    public static final String[] WAR_TROLL = {"war_troll_guu", "war_troll_gogin"};

    /** Talpians use the race id itself as their body. */
    public static final String[] TALPIAN = {"quagoa_brown", "quagoa_black", "quagoa_tea"};

    /** The tribe a race belongs to, or {@code null}; dragonoids and insectoids never have one. */
    @javax.annotation.Nullable
    public static Tribe tribe(@javax.annotation.Nullable Race race) {
        // Checked before the tribe scan so these races get their own bodies even if a tribe lists
        // them.
        if (race == null || race == Race.DRAGONOID || race == Race.INSECTOID) return null;
        for (var t : Tribe.values()) if (t.race == race) return t;
        return null;
    }

    /**
     * The body id for this race/sub-race: the tribe's id when the race has a tribe, otherwise a
     * per-race body (undead only for the overlord, greater revenant and greater lich), or {@code null}.
     */
    @javax.annotation.Nullable
    public static String body(@javax.annotation.Nullable Race race, @javax.annotation.Nullable SubRace sub) {
        if (race == null) return null;
        var t = tribe(race);
        // A tribe wins over the race switch below, so a tribed race never reaches it.
        if (t != null) return t.id;
        return switch (race) {
            case LIZARDMAN -> "lizardman";
            case INSECTOID -> "insectoid";
            case DOPPELGANGER -> "doppelganger";
            case GOBLIN, OGRE, TROLL, TALPIAN -> race.id;
            // Only these three undead sub-races have a body; a null or other sub yields null, so
            // coloris comes back empty.
            case UNDEAD -> sub == SubRace.OVERLORD || sub == SubRace.GREATER_REVENANT
                    || sub == SubRace.GREATER_LICH ? sub.id : null;
            default -> null;
        };
    }

    /**
     * The skin variants for this race/sub-race's body; empty when there is no body. Tribe bodies
     * cycle their tribe's skins.
     */
    public static String[] coloris(@javax.annotation.Nullable Race race, @javax.annotation.Nullable SubRace sub) {
        var body = body(race, sub);
        if (body == null) return new String[0];
        return switch (body) {
            case "lizardman" -> LIZARD;
            case "insectoid" -> INSECTOID;
            case "doppelganger" -> DOPPELGANGER;
            case "overlord" -> OVERLORD;
            case "greater_revenant" -> REVENANT;
            case "greater_lich" -> LICH;
            case "goblin" -> GOBLIN;
            case "ogre" -> OGRE;
            // Troll bodies split on the sub-race: war-trolls get their own two variants, all
            // others the entity list.
            case "troll" -> sub == SubRace.WAR_TROLL ? WAR_TROLL : TROLL;
            case "talpian" -> TALPIAN;
            // Reached only for tribe bodies, since every non-tribe body is listed above, so
            // tribe(race) is non-null here.
            default -> tribe(race).skins;
        };
    }

    /** True when the body has any skin variants to choose from. */
    public static boolean fullSkin(@javax.annotation.Nullable Race race, @javax.annotation.Nullable SubRace sub) {
        return coloris(race, sub).length > 0;
    }

    /** The variant index to use: the player's pick wrapped into the list, or one derived from the UUID hash. */
    public static int index(String[] coloris, int chosen, UUID player) {
        var n = coloris.length;
        // No variants means index 0; callers must not index the empty array with it.
        if (n == 0) return 0;
        // floorMod keeps the result in 0..n-1 even for a negative hash, e.g. hash -7 with n 4
        // gives 1. Any negative pick means "not chosen" and falls back to the UUID, so a player's
        // default is stable across sessions.
        return chosen >= 0 ? Math.floorMod(chosen, n) : Math.floorMod(player.hashCode(), n);
    }
}
