/*
 * Declares the mod's settings as a single NeoForge config specification. Each static field
 * registers one typed, range-checked entry on a shared builder, and the last field turns that
 * builder into the spec. Other code reads settings through the IntValue, DoubleValue and
 * BooleanValue handles. Dotted keys group the entries into sections such as progression, mobs,
 * resurrection, voice, chat, economy, npc, guild, pvp, items and hud.
 */
package com.zalvoro;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Configuration du mod.
 */
public final class Config {

    /**
     * Every define call below adds its entry to this one builder, and static fields initialise
     * from top to bottom, so the order of the fields is the order of the entries.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * defineInRange takes the path, the default, the minimum and the maximum: here the default is
     * 100 and accepted values run from 10 to 1000. NeoForge's correction replaces a value outside
     * that range with the default.
     */
    public static final ModConfigSpec.IntValue MAX_LEVEL = BUILDER
            .comment("Niveau maximum des joueurs (YGGDRASIL : 100)")
            .defineInRange("progression.maxLevel", 100, 10, 1000);

    /**
     * The default of 1.0 leaves gained XP as it is, and the lower bound of 0.0 is allowed.
     */
    public static final ModConfigSpec.DoubleValue XP_MULTIPLIER = BUILDER
            .comment("Multiplicateur global de l'expérience gagnée")
            .defineInRange("progression.xpMultiplier", 1.0D, 0.0D, 100.0D);

    /**
     * Going by its description, the default of 150 gives a point 300 blocks from world spawn 300 /
     * 150 = +2 mob levels.
     */
    public static final ModConfigSpec.IntValue BLOCKS_PER_MOB_LEVEL = BUILDER
            .comment("Nombre de blocs depuis le point d'apparition du monde pour gagner +1 niveau de mob")
            .defineInRange("mobs.blocksPerLevel", 150, 10, 100000);

    public static final ModConfigSpec.BooleanValue SHOW_MOB_LEVELS = BUILDER
            .comment("Afficher le niveau et la rareté au-dessus des mobs proches")
            .define("mobs.showLevels", true);

    public static final ModConfigSpec.BooleanValue MOBS_WEAR_MOD_GEAR = BUILDER
            .comment("Les zombies et squelettes rares, épiques ou légendaires peuvent porter les armures et armes du mod")
            .define("mobs.equipModGear", true);

    public static final ModConfigSpec.BooleanValue FACTION_PATROLS = BUILDER
            .comment("Patrouilles des peuples (royaumes humains, nains, elfes, hommes-lézards, tribus) qui traversent la région près des joueurs")
            .define("mobs.factionPatrols", true);

    /**
     * The upper bound of 1440 minutes is one day of play time.
     */
    public static final ModConfigSpec.IntValue PATROL_INTERVAL_MINUTES = BUILDER
            .comment("Minutes de jeu entre deux chances de patrouille près de chaque joueur (deux chances sur trois à chaque fois)")
            .defineInRange("mobs.patrolIntervalMinutes", 5, 1, 1440);

    /**
     * A value of 0 passes the range check, since the minimum is 0.
     */
    public static final ModConfigSpec.IntValue MAX_RAISED_ALLIES = BUILDER
            .comment("Nombre maximum de créatures ressuscitées (devenues ses alliées) par joueur")
            .defineInRange("resurrection.maxAllies", 10, 0, 1000);

    /**
     * comment() takes several strings here, one per line of the written description. Going by that
     * text, 0.5% of a 100 mana pool is 0.5, which the floor of 1 raises to 1 mana per second.
     */
    public static final ModConfigSpec.DoubleValue VOICE_GROUP_MANA = BUILDER
            .comment(
                    "Mana payé chaque seconde dans un groupe vocal (entendu à toute distance), en % du mana maximum (au moins 1) ;",
                    "pas de régénération tant qu'on y reste. 0 : groupes gratuits. La voix de proximité est toujours gratuite.")
            .defineInRange("voice.groupManaPercent", 0.5D, 0.0D, 100.0D);

    /**
     * The range is counted in blocks; the lowest accepted value is 1.
     */
    public static final ModConfigSpec.IntValue CHAT_RANGE = BUILDER
            .comment("Portée du chat écrit, en blocs : on lit ce qu'écrivent les joueurs de la même dimension à cette distance")
            .defineInRange("chat.range", 48, 1, 100000);

    public static final ModConfigSpec.DoubleValue GOLD_MULTIPLIER = BUILDER
            .comment("Multiplicateur des pièces d'or lâchées par les mobs")
            .defineInRange("economy.goldMultiplier", 1.0D, 0.0D, 1000.0D);

    /**
     * Given as a percentage from 0 to 100, not as a fraction of 1.
     */
    public static final ModConfigSpec.DoubleValue DEATH_GOLD_PERCENT = BUILDER
            .comment("Pourcentage de la bourse lâché par un joueur à sa mort")
            .defineInRange("economy.deathGoldPercent", 1.0D, 0.0D, 100.0D);

    /**
     * Going by its description, a level 10 NPC at the default price costs 10 × 25 = 250 gold.
     */
    public static final ModConfigSpec.IntValue NPC_GOLD_PER_LEVEL = BUILDER
            .comment("Coût en pièces d'or par niveau du PNJ créé")
            .defineInRange("economy.npcGoldPerLevel", 25, 0, 100000);

    public static final ModConfigSpec.IntValue MAX_NPCS = BUILDER
            .comment("Nombre maximum de PNJ créés par joueur")
            .defineInRange("npc.maxPerPlayer", 3, 0, 100);

    /**
     * Using Integer.MAX_VALUE as the maximum means any non-negative int is accepted.
     */
    public static final ModConfigSpec.IntValue GUILD_CREATION_COST = BUILDER
            .comment("Coût en pièces d'or pour fonder une guilde")
            .defineInRange("guild.creationCost", 10000, 0, Integer.MAX_VALUE);

    public static final ModConfigSpec.IntValue GUILD_CLAIM_COST = BUILDER
            .comment("Coût en pièces d'or pour revendiquer un chunk de territoire")
            .defineInRange("guild.claimCost", 10000, 0, Integer.MAX_VALUE);

    /**
     * Counted in chunks, not in blocks; the range is 1 to 32.
     */
    public static final ModConfigSpec.IntValue GUILD_CLAIM_RANGE = BUILDER
            .comment("Distance maximale (en chunks) entre le joueur et le chunk qu'il revendique")
            .defineInRange("guild.claimRangeChunks", 8, 1, 32);

    public static final ModConfigSpec.DoubleValue GUILD_QUEST_TAX = BUILDER
            .comment("Pourcentage de l'or des quêtes versé au coffre de la guilde")
            .defineInRange("guild.questTaxPercent", 5.0D, 0.0D, 100.0D);

    public static final ModConfigSpec.IntValue GUILD_MAX_INTENDANTS = BUILDER
            .comment("Nombre maximum d'intendants par guilde")
            .defineInRange("guild.maxStewards", 9, 0, 20);

    /**
     * Unlike the other percentages, this one is an IntValue, so it accepts whole numbers only,
     * from 0 to 100.
     */
    public static final ModConfigSpec.IntValue GUILD_TELEPORT_MANA_PERCENT = BUILDER
            .comment("Mana dépensé pour se téléporter avec l'Anneau de la Guilde (en % du mana maximum)")
            .defineInRange("guild.teleportManaPercent", 40, 0, 100);

    /**
     * The upper bound of 86400 seconds is one day; 0 is allowed.
     */
    public static final ModConfigSpec.IntValue GUILD_TELEPORT_COOLDOWN = BUILDER
            .comment("Temps de recharge de l'Anneau de la Guilde après une téléportation (secondes)")
            .defineInRange("guild.teleportCooldownSeconds", 600, 0, 86400);

    /**
     * The default of false means members of the same guild cannot hurt each other unless this is
     * turned on.
     */
    public static final ModConfigSpec.BooleanValue GUILD_FRIENDLY_FIRE = BUILDER
            .comment("Les membres d'une même guilde peuvent-ils se blesser ?")
            .define("guild.friendlyFire", false);

    public static final ModConfigSpec.IntValue PVP_XP_COOLDOWN_MINUTES = BUILDER
            .comment("Délai (minutes) avant de regagner de l'XP en tuant le même joueur")
            .defineInRange("pvp.xpCooldownMinutes", 10, 0, 1440);

    public static final ModConfigSpec.BooleanValue ENFORCE_ITEM_LEVELS = BUILDER
            .comment("Appliquer le niveau requis des objets (armures refusées, armes affaiblies)")
            .define("items.enforceLevels", true);

    public static final ModConfigSpec.BooleanValue REPLACE_HEALTH_HUD = BUILDER
            .comment("Remplacer les cœurs par une barre de vie chiffrée")
            .define("hud.replaceHealth", true);

    public static final ModConfigSpec.BooleanValue STYLED_BOSS_BARS = BUILDER
            .comment("Barres de boss à l'habillage du mod (cartouche d'or, jauge chiffrée) au lieu des barres du jeu de base")
            .define("hud.styledBossBars", true);

    public static final ModConfigSpec.BooleanValue STYLED_MENUS = BUILDER
            .comment("Habillage du mod pour les menus du jeu de base : écran titre, pause, choix du monde et des serveurs")
            .define("hud.styledMenus", true);

    public static final ModConfigSpec.BooleanValue SHOW_COMPASS = BUILDER
            .comment("Afficher la boussole (points cardinaux, waypoints et objectifs) en haut de l'écran")
            .define("hud.compass", true);

    public static final ModConfigSpec.BooleanValue SHOW_CLOCK = BUILDER
            .comment("Afficher l'heure, le jour et le lieu dans un cartouche à droite de la boussole")
            .define("hud.clock", true);

    public static final ModConfigSpec.BooleanValue SHOW_MINIMAP = BUILDER
            .comment("Afficher la mini-carte (terrain exploré, lieux, waypoints) en bas à droite de l'écran")
            .define("hud.minimap", true);

    /**
     * This description is also split across two strings, so it is written on two lines.
     */
    public static final ModConfigSpec.BooleanValue SHOW_WAYPOINTS = BUILDER
            .comment(
                    "Afficher les waypoints sur la carte, la mini-carte et la boussole (cachés, ils restent des destinations du Portail ;",
                    "aussi réglable par le bouton de la carte)")
            .define("hud.waypoints", true);

    /**
     * build() freezes every entry defined above into the spec. It must stay after the last define
     * call so that every entry is part of the spec.
     */
    public static final ModConfigSpec SPEC = BUILDER.build();

    /**
     * The private constructor means the class is never instantiated; only its static handles and
     * spec are used.
     */
    private Config() {}
}
