/*
 * Describes each tribal people as one enum constant that fixes its race, body multipliers and skin
 * tokens. Switch methods map each constant to its armor, weapon, trader, biome tag, quest region,
 * clan name keys and sounds. forBiome picks a tribe for a biome, weapon(RandomSource) picks spawn
 * gear, and byId and byOrdinal map stored ids or indices back to constants. The switches without a
 * default must cover every constant, so a new tribe has to be added to each one or compilation
 * fails, while biomes and questRegion fall back to taiga.
 */
package com.zalvoro.tribe;

import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.lizard.quest.QuestGenerator;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.rpg.Race;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.biome.Biome;

/**
 * The tribal peoples. Each has its {@link #race}, body stat multipliers, skins, gear, trader, home biome,
 * quest region and sounds.
 */
public enum Tribe
{
    /**
     * Columns are id, race, scale, health multiplier, damage multiplier, armor bonus, speed
     * multiplier, then the skin tokens. ORC here is scale 1.05, health 1.15, damage 1.00, no extra
     * armor and normal speed.
     */
    ORC("orc", Race.ORC, 1.05, 1.15, 1.00, 0.0, 1.0, "slate", "olive", "umber", "rose"),
    VERMIAN("vermian", Race.VERMIAN, 1.0, 0.9, 0.95, 0.0, 1.0, "blue", "green", "purple", "teal", "pink"),
    SIMIAN("simian", Race.SIMIAN, 1.15, 1.1, 1.15, 0.0, 1.0, "frost", "slate", "glacier", "night"),
    FERRAT("ferrat", Race.FERRAT, 0.95, 1.0, 1.0, 4.0, 1.0, "grey", "iron", "silver", "rust"),
    PTERIAN("pterian", Race.PTERIAN, 1.05, 1.0, 1.0, 0.0, 1.08, "dun", "russet", "ochre", "slate"),
    ELYTRIAN("elytrian", Race.ELYTRIAN, 1.0, 0.95, 0.9, 3.0, 1.0, "pale", "dusk", "jade", "ivory"),
    OPHIDIAN("ophidian", Race.OPHIDIAN, 1.05, 1.0, 1.0, 2.0, 1.05, "slate", "olive", "sand", "obsidian"),
    DRAGONOID("dragonoid", Race.DRAGONOID, 1.0, 1.15, 1.15, 3.0, 1.0, "crimson", "ember", "obsidian"),
    BAFOLK("bafolk", Race.BAFOLK, 1.08, 1.1, 1.1, 1.0, 1.02, "white", "silver", "cream", "ash"),
    /**
     * Arachnoids list six skin tokens, the most of any tribe, while DRAGONOID has the fewest with
     * three.
     */
    ARACHNOID("arachnoid", Race.ARACHNOID, 1.0, 1.0, 1.05, 2.0, 1.04, "mauve", "black", "brown", "pale", "crimson", "jade"),
    /** Large, tough and heavily armoured. */
    INSECTOID("insectoid", Race.INSECTOID, 1.0, 1.4, 1.2, 6.0, 1.0, "frost", "sapphire", "jade", "amethyst");


    /**
     * Lower-case key used in skin names, in the display-name translation key and in byId lookups.
     */
    public final String id;

    /** The race of this people ({@link Race}). */
    public final Race race;

    /** Model scale of the tribesfolk. */
    public final double scale;

    /**
     * Multipliers where 1.0 means unchanged, so INSECTOID's 1.4 and 1.2 give 40% more health and
     * 20% more damage.
     */
    public final double healthMult;
    public final double damageMult;

    /** Added to the tribesfolk's base armor. */
    public final double armorBonus;
    /**
     * Speed multiplier. PTERIAN's 1.08 is the fastest, and no tribe is below 1.0.
     */
    public final double speedMult;

    /** The skin tokens this tribe wears, as {@code <id>_<token>}. */
    public final String[] skins;

    Tribe(String id, Race race, double scale, double healthMult, double damageMult,
        double armorBonus, double speedMult, String... skins)
    {
        this.id = id;
        this.race = race;
        this.scale = scale;
        this.healthMult = healthMult;
        this.damageMult = damageMult;
        this.armorBonus = armorBonus;
        this.speedMult = speedMult;
        this.skins = skins;
    }

    /** This tribe's armor ({@link ArmorSet}). */
    public ArmorSet armor()
    {
        return switch (this)
        {
            case ORC -> ArmorSet.ORC_HORDE;
            case VERMIAN -> ArmorSet.VERMIAN_NACRE;
            case SIMIAN -> ArmorSet.SIMIAN_FUR;
            case FERRAT -> ArmorSet.FERRAT_QUILLPLATE;
            case PTERIAN -> ArmorSet.PTERIAN_WIND;
            case ELYTRIAN -> ArmorSet.ELYTRIAN_GLYPH;
            case OPHIDIAN -> ArmorSet.OPHIDIAN_HARNESS;
            case DRAGONOID -> ArmorSet.DRAGON_SCALE;
            case BAFOLK -> ArmorSet.BAFOLK_PLATE;
            case ARACHNOID -> ArmorSet.ARACHNE_SILK;
            case INSECTOID -> ArmorSet.SAMURAI;
        };
    }

    /** This tribe's signature weapon ({@link WeaponDef}); uniform per tribe. */
    public WeaponDef weapon()
    {
        // Gives the fixed signature weapon. For INSECTOID, FROST_KATANA is only the default, since
        // weapon(RandomSource) rolls among five slots instead.
        return switch (this)
        {
            case ORC -> WeaponDef.HORDE_CLEAVER;
            case VERMIAN -> WeaponDef.CONCH_SPEAR;
            case SIMIAN -> WeaponDef.SPIKED_CLUB;
            case FERRAT -> WeaponDef.GNAW_PICK;
            case PTERIAN -> WeaponDef.TALON_DAGGER;
            case ELYTRIAN -> WeaponDef.GLYPH_GLAIVE;
            case OPHIDIAN -> WeaponDef.VENOM_SPEAR;
            case DRAGONOID -> WeaponDef.DRAGONFANG_SCIMITAR;
            case BAFOLK -> WeaponDef.BAFOLK_MAUL;
            case ARACHNOID -> WeaponDef.CHITIN_SICKLE;
            case INSECTOID -> WeaponDef.FROST_KATANA;
        };
    }

    /** The spawn weapon — only the insectoids pick a random one. */
    public WeaponDef weapon(RandomSource rnd)
    {
        // Only insectoids roll, and each of the five slots is equally likely. FROST_KATANA fills
        // two slots, so it comes up 2 times in 5, and each other blade 1 in 5.
        return (this == INSECTOID)
            ? INSECTOID_WEAPONS[rnd.nextInt(INSECTOID_WEAPONS.length)]
            : weapon();
    }

    /** The weapons an insectoid may spawn with. */
    public static final WeaponDef[] INSECTOID_WEAPONS = {
        WeaponDef.FROST_KATANA, 
        WeaponDef.FROST_KATANA, 
        WeaponDef.FROST_WAKIZASHI,
        WeaponDef.FROST_NODACHI,
        WeaponDef.FROST_NAGINATA};

    /** The surface peoples — every tribe but the insectoids. */
    public static Tribe[] argland()
    {
        // Builds a new array on each call, holding the other ten tribes in declaration order.
        return Arrays.stream(values()).filter(t -> t != INSECTOID).toArray(Tribe[]::new);
    }

    /** This tribe's trader ({@link MerchantType}). */
    public MerchantType merchant()
    {
        // Each tribe maps to its own merchant type, one per constant.
        return switch (this)
        {
            case ORC -> MerchantType.ORC_TRIBE;
            case VERMIAN -> MerchantType.VERMIAN_TRIBE;
            case SIMIAN -> MerchantType.SIMIAN_TRIBE;
            case FERRAT -> MerchantType.FERRAT_TRIBE;
            case PTERIAN -> MerchantType.PTERIAN_TRIBE;
            case ELYTRIAN -> MerchantType.ELYTRIAN_TRIBE;
            case OPHIDIAN -> MerchantType.OPHIDIAN_TRIBE;
            case DRAGONOID -> MerchantType.DRAGONOID_TRIBE;
            case BAFOLK -> MerchantType.BAFOLK_TRIBE;
            case ARACHNOID -> MerchantType.ARACHNOID_TRIBE;
            case INSECTOID -> MerchantType.INSECTOID_TRIBE;
        };
    }

    /** The tribes that know magic — vermian, elytrian, arachnoid. */
    public boolean magical()
    {
        // Only these three tribes return true, and the other eight are not magical.
        return this == VERMIAN || this == ELYTRIAN || this == ARACHNOID;
    }

    /** Hitbox height. */
    public float height()
    {
        // Insectoids stand 2.5 tall, elytrians 2.25, and every other tribe 1.95.
        return this == INSECTOID ? 2.5F : (this == ELYTRIAN ? 2.25F : 1.95F);
    }

    public float width()
    {
        // Insectoids are 1.0 wide, and all the others share 0.6.
        return this == INSECTOID ? 1.0F : 0.6F;
    }

    /** The biome tag this tribe dwells in ({@link #forBiome}). */
    public String biomes()
    {
        // Each value keeps a leading '#' tag marker, which forBiome strips before parsing.
        return switch (this)
        {
            case FERRAT -> "#minecraft:is_mountain";
            case ELYTRIAN -> "#minecraft:is_jungle";
            case OPHIDIAN -> "#minecraft:is_savanna";
            // underground tribes are not placed by biome (see forBiome)
            case DRAGONOID, ARACHNOID -> "#minecraft:is_overworld";
            case BAFOLK -> "#minecraft:is_hill";
            case INSECTOID -> "#zalvoro:insectoid_lands";
            // the remaining tribes live in the taiga
            default -> "#minecraft:is_taiga";
        };
    }

    /** The {@link QuestGenerator.Region} this tribe's quests belong to. */
    public QuestGenerator.Region questRegion()
    {
        // ORC, VERMIAN, SIMIAN, PTERIAN and INSECTOID fall to the default taiga region. FERRAT,
        // BAFOLK and both underground tribes share the mountain region.
        return switch (this)
        {
            case FERRAT -> QuestGenerator.Region.MOUNTAIN;
            case ELYTRIAN -> QuestGenerator.Region.JUNGLE;
            case OPHIDIAN -> QuestGenerator.Region.SAVANNA;
            case DRAGONOID, ARACHNOID -> QuestGenerator.Region.MOUNTAIN;
            case BAFOLK -> QuestGenerator.Region.MOUNTAIN;
            default -> QuestGenerator.Region.TAIGA;
        };
    }

    /**
     * A random tribe among the surface tribes whose home biome tag contains {@code biome}; any tribe if
     * none matches.
     */
    public static Tribe forBiome(Holder<Biome> biome, RandomSource random)
    {
        List<Tribe> home = new ArrayList<>();
        
        for (Tribe t : values())
        {
            // underground tribes are not placed by biome
            if (!t.underground())
            {
                // Drops the '#' so ResourceLocation.parse gets, for example,
                // minecraft:is_mountain, and wraps the result as a biome tag key.
                TagKey<Biome> tag = TagKey.create(Registries.BIOME, ResourceLocation.parse(t.biomes().substring(1)));
                // A biome in several tags collects several tribes, so one in both is_mountain and
                // is_hill would yield FERRAT and BAFOLK.
                if (biome.is(tag))
                {
                    home.add(t);
                }
            }
        }

        // With no match the pool is every constant, underground tribes and insectoids included, so
        // the fallback can return a tribe the loop skipped.
        Tribe[] pool = home.isEmpty() ? values() : home.toArray(new Tribe[0]);
        // Picks uniformly from the pool. values() is never empty, so nextInt always gets a
        // positive bound.
        return pool[random.nextInt(pool.length)];
    }

    /** Whether this tribe lives underground rather than in the open country. */
    public boolean underground()
    {
        // Dragonoids and arachnoids are the ones left out of forBiome's biome matching.
        return this == DRAGONOID || this == ARACHNOID;
    }

    /** Immune to fire. */
    public boolean fireproof()
    {
        return this == DRAGONOID;
    }

    /** It glows in the dark. */
    public boolean glows()
    {
        return this == ELYTRIAN || this == ARACHNOID;
    }

    /** Its attacks carry venom. */
    public boolean venomous()
    {
        return this == OPHIDIAN;
    }

    /** It has no legs. */
    public boolean legless()
    {
        return this == VERMIAN;
    }

    /** Name keys of this tribe's clans. */
    public String[] tribeNames()
    {
        // Each tribe has three clan keys, and each call returns a new array.
        return switch (this)
        {
            case ORC -> new String[] {"iron_tusk", "black_snout", "red_mire"};
            case VERMIAN -> new String[] {"deep_shell", "pale_marsh", "nine_rings"};
            case SIMIAN -> new String[] {"white_peak", "howling_pass", "frost_hand"};
            case FERRAT -> new String[] {"iron_quill", "deep_burrow", "grey_teeth"};
            case PTERIAN -> new String[] {"high_wind", "red_crest", "cliff_talon"};
            case ELYTRIAN -> new String[] {"burning_glyph", "seven_elytra", "silent_hive"};
            case OPHIDIAN -> new String[] {"black_fang", "coiled_sun", "silent_venom"};
            case DRAGONOID -> new String[] {"ember_wing", "molten_scale", "ash_crown"};
            case BAFOLK -> new String[] {"grey_horn", "high_crag", "iron_hoof"};
            case ARACHNOID -> new String[] {"silk_veil", "eight_eyes", "deep_nest"};
            case INSECTOID -> new String[] {"white_blade", "frozen_carapace", "silent_frost"};
        };
    }

    public Component displayName()
    {
        // For example, ORC reads the key tribe_race.zalvoro.orc.
        return Component.translatable("tribe_race.zalvoro." + id);
    }

    // ---- per-tribe sounds ----

    public SoundEvent ambient()
    {
        return switch (this)
        {
            case ORC -> SoundEvents.HOGLIN_AMBIENT;
            case VERMIAN -> SoundEvents.SLIME_SQUISH_SMALL;
            case SIMIAN -> SoundEvents.POLAR_BEAR_AMBIENT;
            case FERRAT -> SoundEvents.SILVERFISH_AMBIENT;
            case PTERIAN -> SoundEvents.PARROT_AMBIENT;
            // Elytrians and arachnoids share spider sounds for ambient, hurt and death.
            case ELYTRIAN, ARACHNOID -> SoundEvents.SPIDER_AMBIENT;
            case OPHIDIAN -> SoundEvents.CAT_HISS;
            case DRAGONOID -> SoundEvents.BLAZE_AMBIENT;
            case BAFOLK -> SoundEvents.GOAT_AMBIENT;
            case INSECTOID -> SoundEvents.SILVERFISH_AMBIENT;
        };
    }

    public SoundEvent hurt()
    {
        return switch (this)
        {
            case ORC -> SoundEvents.HOGLIN_HURT;
            case VERMIAN -> SoundEvents.SLIME_HURT;
            case SIMIAN -> SoundEvents.POLAR_BEAR_HURT;
            case FERRAT -> SoundEvents.SILVERFISH_HURT;
            case PTERIAN -> SoundEvents.PHANTOM_HURT;
            case ELYTRIAN, ARACHNOID -> SoundEvents.SPIDER_HURT;
            case OPHIDIAN -> SoundEvents.TURTLE_HURT;
            case DRAGONOID -> SoundEvents.RAVAGER_HURT;
            case BAFOLK -> SoundEvents.GOAT_HURT;
            // Insectoids mix sources: silverfish ambient, skeleton hurt and spider death.
            case INSECTOID -> SoundEvents.SKELETON_HURT;
        };
    }

    public SoundEvent death()
    {
        return switch (this)
        {
            case ORC -> SoundEvents.HOGLIN_DEATH;
            case VERMIAN -> SoundEvents.SLIME_DEATH;
            case SIMIAN -> SoundEvents.POLAR_BEAR_DEATH;
            case FERRAT -> SoundEvents.SILVERFISH_DEATH;
            case PTERIAN -> SoundEvents.PHANTOM_DEATH;
            case ELYTRIAN, ARACHNOID -> SoundEvents.SPIDER_DEATH;
            case OPHIDIAN -> SoundEvents.TURTLE_DEATH;
            case DRAGONOID -> SoundEvents.RAVAGER_DEATH;
            case BAFOLK -> SoundEvents.GOAT_DEATH;
            case INSECTOID -> SoundEvents.SPIDER_DEATH;
        };
    }

    public @Nullable static Tribe byId(String id)
    {
        for (Tribe t : values())
        {
            // Compares each id with equals, so a null or unknown id falls through and returns
            // null.
            if (t.id.equals(id))
            {
                return t;
            }
        }
        return null;
    }

    public static Tribe byOrdinal(int i)
    {
        Tribe[] v = values();
        // Clamps out-of-range indices instead of throwing, so -3 gives ORC and 99 gives INSECTOID.
        return v[Math.max(0, Math.min(v.length - 1, i))];
    }
}
