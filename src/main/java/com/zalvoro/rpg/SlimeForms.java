/*
 * Works out which gifts a Slime player gains from the creature it mimics, and applies them. form
 * examines an entity type once and caches the result in CACHE. It combines traits read from a
 * throwaway instance (flight, water, fire immunity, size, class), the hand-written SIGNATURES
 * table, a gift from the creature's race, and one universal instinct. onPlayerTick calls apply
 * every REFRESH ticks to keep transient attribute modifiers and hidden effects in step with the
 * current form. The event handlers add combat, death, effect and eating gifts as each event
 * arrives, reading gifts through active. Cooldowns and camouflage state live in the player's
 * persistent NBT under the string key constants.
 */
package com.zalvoro.rpg;

import com.zalvoro.ZalvoRo;
import com.zalvoro.combat.CreatureRace;
import com.zalvoro.combat.Element;
import com.zalvoro.combat.ElementalDamage;
import com.zalvoro.entity.AllyUtil;
import com.zalvoro.entity.VictimCurse;
import com.zalvoro.magic.SpellHelper;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModAttributes;
import com.zalvoro.registry.ModEffects;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BiomeTags;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.FlyingPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.navigation.WallClimberNavigation;
import net.minecraft.world.entity.ambient.Bat;
import net.minecraft.world.entity.animal.Cat;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.animal.FlyingAnimal;
import net.minecraft.world.entity.animal.Fox;
import net.minecraft.world.entity.animal.Ocelot;
import net.minecraft.world.entity.animal.Rabbit;
import net.minecraft.world.entity.animal.WaterAnimal;
import net.minecraft.world.entity.animal.Wolf;
import net.minecraft.world.entity.animal.frog.Frog;
import net.minecraft.world.entity.animal.goat.Goat;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Blaze;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Drowned;
import net.minecraft.world.entity.monster.EnderMan;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Phantom;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Spider;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Slime mimic form: a catalogue of <b>gifts</b> a Slime player gains from the
 * creature whose shape it copies. {@link #form} examines that creature once per
 * entity type and caches what it is built to do. Passive gifts are applied by
 * {@link #onPlayerTick} as transient attribute modifiers and hidden effects; the
 * rest act through the event bus.
 */
public final class SlimeForms {
    /**
     * The private constructor keeps this a static-only holder of tables, handlers and helpers.
     */
    private SlimeForms() {}

    /** Attribute modifier ids, all under zalvoro:slime_form_*. */
    private static ResourceLocation id(String name) {
        // For example, id("speed") asks ZalvoRo.id for "slime_form_speed". apply gives every
        // modifier its own name, so one gift's modifier can be updated or removed without touching
        // another's.
        return ZalvoRo.id("slime_form_" + name);
    }

    /** Entity type id → gifts, for creatures whose shape betrays what they are built to do. */
    private static final Map<String, Set<Gift>> SIGNATURES = new HashMap<>();

    static {
        // — vanilla —
        sig("allay", Gift.LUCKY);
        // sig prefixes bare names with "minecraft:", so "armadillo" is stored as
        // "minecraft:armadillo". examine adds these gifts on top of the traits it reads from the
        // creature itself, so a listed type keeps its observed traits too. A second sig call for
        // the same id replaces the first.
        sig("armadillo", Gift.ROBUST);
        sig("axolotl", Gift.WATER_REGEN);
        sig("bat", Gift.SCENT);
        sig("bee", Gift.VENOM);
        sig("blaze", Gift.BURNING);
        sig("bogged", Gift.VENOM);
        sig("breeze", Gift.BLINK);
        sig("camel", Gift.STEP);
        sig("cat", Gift.FELINE);
        sig("cave_spider", Gift.VENOM);
        sig("cow", Gift.CLEANSING);
        sig("creeper", Gift.BLAST_PROOF);
        sig("donkey", Gift.STEP);
        // Several gifts in one entry simply join the set: elder_guardian carries both THORNS and
        // CURSING.
        sig("elder_guardian", Gift.THORNS, Gift.CURSING);
        sig("enderman", Gift.BLINK);
        sig("endermite", Gift.BLINK);
        sig("fox", Gift.SCENT);
        sig("ghast", Gift.BLAST_PROOF);
        sig("giant", Gift.HEAVY_BLOWS);
        sig("glow_squid", Gift.VANISH);
        sig("goat", Gift.HEAVY_BLOWS);
        sig("guardian", Gift.THORNS);
        sig("hoglin", Gift.HEAVY_BLOWS);
        sig("horse", Gift.STEP);
        sig("husk", Gift.HUNGERING);
        sig("illusioner", Gift.VANISH);
        sig("iron_golem", Gift.HEAVY_BLOWS, Gift.STONE_SKIN);
        sig("llama", Gift.STEP);
        sig("magma_cube", Gift.BURNING);
        sig("mooshroom", Gift.CLEANSING);
        sig("mule", Gift.STEP);
        sig("ocelot", Gift.FELINE);
        sig("panda", Gift.ROBUST);
        sig("parrot", Gift.LUCKY);
        sig("pig", Gift.TRUFFLE);
        sig("piglin", Gift.LUCKY);
        sig("piglin_brute", Gift.RAGE);
        sig("polar_bear", Gift.HEAVY_BLOWS);
        sig("pufferfish", Gift.TOXIC_SPINES);
        sig("rabbit", Gift.LUCKY);
        sig("ravager", Gift.HEAVY_BLOWS, Gift.STEP);
        sig("sheep", Gift.WOOLLY);
        sig("shulker", Gift.LEVITATING, Gift.ROBUST);
        sig("silverfish", Gift.MINER);
        sig("skeleton_horse", Gift.STEP);
        sig("sniffer", Gift.MINER);
        sig("snow_golem", Gift.HAMPERING);
        sig("squid", Gift.VANISH);
        sig("stray", Gift.HAMPERING);
        sig("strider", Gift.STEP);
        sig("trader_llama", Gift.STEP);
        sig("turtle", Gift.ROBUST);
        sig("vex", Gift.SHADOW_BODY);
        sig("villager", Gift.TRADER);
        sig("vindicator", Gift.REND);
        sig("wandering_trader", Gift.TRADER);
        sig("warden", Gift.DARKENING);
        sig("witch", Gift.CURSING);
        sig("wither", Gift.WITHERING, Gift.BLAST_PROOF);
        sig("wither_skeleton", Gift.WITHERING);
        sig("wolf", Gift.BLEEDING, Gift.SCENT);
        sig("zoglin", Gift.HEAVY_BLOWS, Gift.RAGE);
        sig("zombie_horse", Gift.STEP);
        sig("zombified_piglin", Gift.RAGE);
        // — mod creatures —
        sig("zalvoro:death_knight", Gift.PARRY, Gift.LAST_STAND);
        // Ids that already contain a colon are stored as written. Mod creatures therefore need
        // their full namespaced id to match the registry key string that examine looks up.
        sig("zalvoro:momone", Gift.PARRY, Gift.LAST_STAND);
        sig("zalvoro:death_warrior", Gift.BLEEDING, Gift.FRENZY);
        sig("zalvoro:lich", Gift.WITHERING, Gift.SURE_FOOTED);
        sig("zalvoro:revenant", Gift.ROBUST);
        sig("zalvoro:imp", Gift.BURNING);
        sig("zalvoro:shadow_demon", Gift.SHADOW_BODY, Gift.BACKSTAB);
        sig("zalvoro:minor_vampire", Gift.LIFESTEAL);
        sig("zalvoro:mud_elemental", Gift.HAMPERING);
        sig("zalvoro:forest_venerable", Gift.FOREST_REGEN);
        sig("zalvoro:griffin", Gift.SWIFT);
        sig("zalvoro:naga", Gift.VENOM, Gift.VANISH);
        sig("zalvoro:basilisk", Gift.VENOM, Gift.PETRIFY);
        sig("zalvoro:ice_dragon", Gift.HAMPERING, Gift.STONE_SKIN, Gift.FROSTPROOF);
        sig("zalvoro:skeleton_dragon", Gift.MAGIC_WARD);
        sig("zalvoro:bicorn", Gift.HEAVY_BLOWS);
        sig("zalvoro:fenrir", Gift.BLEEDING, Gift.SCENT);
        sig("zalvoro:troop_wolf", Gift.BLEEDING, Gift.SCENT);
        sig("zalvoro:itzamna", Gift.CAMOUFLAGE, Gift.SHOCK);
        sig("zalvoro:hydra", Gift.REGENERATION);
        sig("zalvoro:soul_eater", Gift.SOUL_DEVOUR, Gift.DEATH_AURA);
        sig("zalvoro:talpian", Gift.MINER, Gift.REND);
        sig("zalvoro:insectoid", Gift.FROST_AURA);
        sig("zalvoro:frost_giant", Gift.HAMPERING, Gift.STEP);
        sig("zalvoro:clementine", Gift.BACKSTAB);
        sig("zalvoro:archangel_flame", Gift.CELESTIAL, Gift.BURNING);
        sig("zalvoro:dominion_authority", Gift.CELESTIAL);
        sig("zalvoro:prince_observation", Gift.CELESTIAL, Gift.PARRY);
        sig("zalvoro:victim_angel", Gift.CELESTIAL, Gift.VICTIM_CURSE, Gift.SURE_FOOTED);
        sig("zalvoro:doom_lord", Gift.HOLY_WARD);
        sig("zalvoro:gem_elemental", Gift.MAGIC_WARD);
        sig("zalvoro:elemental_skull", Gift.ELEMENTAL_WARD);
        sig("zalvoro:dark_young", Gift.HEAVY_BLOWS);
        sig("zalvoro:evil_lord_wrath", Gift.FIRE_AURA, Gift.BURNING, Gift.RAGE);
        sig("zalvoro:evil_lord_greed", Gift.COMMAND);
        sig("zalvoro:evil_lord_envy", Gift.CURSING);
        sig("zalvoro:great_tomb_lord", Gift.DEATH_AURA);
        sig("zalvoro:architect", Gift.COMMAND);
        sig("zalvoro:jaldabaoth", Gift.COMMAND);
        sig("zalvoro:reflectance", Gift.PARRY);
        sig("zalvoro:human_commoner", Gift.TRADER);
        sig("zalvoro:lycanthrope", Gift.BLEEDING);
        sig("zalvoro:lycan_chief", Gift.BLEEDING, Gift.COMMAND);
        sig("zalvoro:lycan_merchant", Gift.TRADER);
    }

    /** Everything a Slime can absorb from a mimicked creature. */
    public enum Gift {
        /**
         * examine fills a form from four sources: traits read from a sample instance (WINGS
         * through FROSTPROOF, plus MASSIVE and LEAPER), the SIGNATURES table, raceGift, and
         * exactly one instinct from instinct.
         */
        WINGS, SURE_FOOTED, GILLS, FINS, FIREPROOF, CLIMBER, SWIFT, LEAPER, MASSIVE, NIGHT_EYES,
        FROSTPROOF, VENOM, WITHERING, HUNGERING, HAMPERING, BURNING, BLEEDING, LEVITATING, DARKENING, CURSING,
        REND, SHOCK, PETRIFY, LIFESTEAL, HEAVY_BLOWS, BACKSTAB, RAGE,
        BLAST_PROOF, SHADOW_BODY, BLINK, CELESTIAL, HOLY_WARD, ELEMENTAL_WARD, STONE_SKIN, MAGIC_WARD,
        THORNS, TOXIC_SPINES, PARRY, LAST_STAND, CLEANSING,
        ROBUST, WOOLLY, REGENERATION, FOREST_REGEN, WATER_REGEN, SOUL_DEVOUR,
        FRENZY, SCENT, CAMOUFLAGE, VANISH, STEP, MINER, SWIMMER, LUCKY, TRADER, FEAST,
        TRUFFLE, FELINE, COMMAND,
        FROST_AURA, FIRE_AURA, DEATH_AURA, VICTIM_CURSE,
        // the universal instincts: every form gets one
        MIGHT, MARKSMAN, NIMBLE, DISCIPLINE, ARCANE, VIGOR;

        /** Translation key for the gift's name. */
        public String key() {
            // FROST_AURA maps to "slime_gift.zalvoro.frost_aura". Locale.ROOT keeps the
            // lowercasing the same on every server locale.
            return "slime_gift.zalvoro." + name().toLowerCase(Locale.ROOT);
        }
    }

    // ── tuning ────────────────────────────────────────
    /** Fraction of a bonus that a mimicked gift passes on. */
    public static final double RACE_SHARE = 0.5;

    /**
     * regenerate and camouflage scale their per-call amounts by this value. Changing it therefore
     * alters how often gifts resync, but not the per-second heal rate or the stillness count in
     * ticks.
     */
    private static final int REFRESH = 10;          // ticks (0.5s)

    /** Swift mimics: extra movement speed. */
    public static final double SWIFT_SPEED = 0.15;

    /** Leaper: extra jump strength and safe fall distance. */
    public static final double LEAP = 0.1;
    /**
     * Added to the safe fall distance, so with LEAPER fall damage starts two blocks later than
     * usual.
     */
    public static final double LEAP_SAFE_FALL = 2.0;

    /** Massive mimics. */
    public static final double MASSIVE_ARMOR = 4.0;
    /**
     * Added straight to knockback resistance, an attribute that vanilla caps at 1.0.
     */
    public static final double MASSIVE_KNOCKBACK = 0.5;
    /**
     * A hitbox 1.0 wide and 1.95 tall gives 1.0 × 1.0 × 1.95 = 1.95, just short of the mark. One
     * 1.4 wide and 1.4 tall gives 2.744 and counts as massive.
     */
    public static final double MASSIVE_VOLUME = 2.0;    // width² × height of the hitbox

    /** Regeneration imprints: one percent of max health per second. */
    public static final float REGEN_PER_SECOND = 0.01F;
    /**
     * Compared against the game time stored under LAST_BURN. Regeneration stays off for five
     * seconds after the last refresh that saw the player burning.
     */
    private static final int FIRE_PAUSE = 100;      // ticks after burning in which regeneration stops

    /**
     * Three seconds, used by most on-hit debuffs, by backstab bleeding and by toxic spines.
     */
    private static final int ON_HIT_TICKS = 60;
    /**
     * Far longer than REFRESH, so a grant refreshed every 10 ticks never lapses in between. It is
     * also the upper duration that hidden accepts as one of its own grants.
     */
    private static final int EFFECT_TICKS = 220;    // duration of the upkeep effects
    /**
     * Fraction of the damage actually dealt that onHit gives back as health.
     */
    public static final float LIFESTEAL = 0.075F;
    /**
     * The three bonuses below multiply the incoming amount in onIncoming, so they compound with
     * each other and with COMMAND_BONUS.
     */
    public static final float BACKSTAB_BONUS = 1.25F;
    public static final float RAGE_BONUS = 1.15F;
    public static final float MARKSMAN_BONUS = 1.1F;
    /**
     * Persistent-NBT key holding the game time at which the player was last seen burning.
     */
    private static final String LAST_BURN = "zalvoro.slime_form_burn";

    /**
     * Compared as a squared distance against 144, so allies within twelve blocks of the commander
     * count.
     */
    public static final double COMMAND_RADIUS = 12.0;
    public static final float COMMAND_BONUS = 1.1F;
    /**
     * Persistent-NBT key holding the game time from which last stand may fire again.
     */
    private static final String LAST_STAND_READY = "zalvoro.slime_last_stand";
    public static final int LAST_STAND_COOLDOWN = 12000;    // 10 minutes
    /**
     * Share of the dealt melee damage that SHOCK adds as extra magic damage.
     */
    public static final float SHOCK_SHARE = 0.2F;
    /**
     * Fraction of the killer's own max health restored on each kill with SOUL_DEVOUR.
     */
    public static final float SOUL_HEAL = 0.1F;

    private static final int CAMO_TICKS = 30;       // refresh span of the invisibility grant
    /**
     * Rolled once per qualifying melee hit against p.getRandom().
     */
    public static final float SHOCK_CHANCE = 0.15F;
    public static final float PETRIFY_CHANCE = 0.1F;
    public static final float LEVITATE_CHANCE = 0.1F;
    /**
     * Persistent-NBT key holding the game time from which vanish may trigger again.
     */
    private static final String VANISH_READY = "zalvoro.slime_vanish";
    public static final int VANISH_COOLDOWN = 400;
    /**
     * At most EFFECT_TICKS, so hidden still treats this invisibility as its own grant.
     */
    public static final int VANISH_TICKS = 60;
    /**
     * Rolled once per projectile hit; on success the whole hit is cancelled.
     */
    public static final float BLINK_CHANCE = 0.25F;
    /**
     * Rolled once per direct melee blow that arrives from within the player's frontal cone.
     */
    public static final float PARRY_CHANCE = 0.2F;

    /** Health fraction below which frenzy and rage kick in. */
    public static final float LOW_HEALTH = 0.4F;

    private static void sig(String id, Gift... gifts) {
        // Set.of throws on a repeated or null gift, so a slip in the table makes class
        // initialisation fail instead of passing silently.
        SIGNATURES.put(id.contains(":") ? id : "minecraft:" + id, Set.of(gifts));
    }

    public static Map<String, Set<Gift>> signatures() {
        // A read-only view backed by SIGNATURES itself, not a copy.
        return Collections.unmodifiableMap(SIGNATURES);
    }

    /** The gift a mimicked creature's race grants, or null. */
    @Nullable
    public static Gift raceGift(@Nullable Race race) {
        // A null race, or one the switch does not list, yields no race gift. Several races share a
        // gift: DWARF and TALPIAN both give MINER.
        if (race == null) return null;
        return switch (race) {
            case HUMAN -> Gift.FEAST;
            case DWARF, TALPIAN -> Gift.MINER;
            case LIZARDMAN, VERMIAN -> Gift.SWIMMER;
            case SIMIAN, BAFOLK, ARACHNOID -> Gift.CLIMBER;
            case PTERIAN -> Gift.WINGS;
            case VAMPIRE -> Gift.LIFESTEAL;
            case TROLL -> Gift.REGENERATION;
            case OGRE -> Gift.HEAVY_BLOWS;
            case INSECTOID -> Gift.FROST_AURA;
            case AUTOMATON, FERRAT -> Gift.STONE_SKIN;
            case DRAGONOID -> Gift.MAGIC_WARD;
            case ELF, ELYTRIAN -> Gift.ARCANE;
            case OPHIDIAN -> Gift.VENOM;
            case LYCANTHROPE -> Gift.SCENT;
            case ORC -> Gift.MIGHT;
            case GOBLIN -> Gift.NIMBLE;
            default -> null;
        };
    }

    /** The universal instincts; every form carries one of them. */
    public static final List<Gift> INSTINCTS = List.of(
            Gift.MIGHT, Gift.ROBUST, Gift.MARKSMAN, Gift.NIMBLE, Gift.DISCIPLINE, Gift.ARCANE, Gift.VIGOR);

    /**
     * Holds the gift set and the mimicked race. The race feeds race-based checks such as shields,
     * immuneTo, breathless and noHunger. race is null when the creature has no race or is itself a
     * Slime.
     */
    public record Form(Set<Gift> gifts, @Nullable Race race) {
        /**
         * An empty gift set and no race. It is returned for non-Slimes, missing or unknown ids and
         * non-living types, so callers can test gifts without null checks.
         */
        static final Form NONE = new Form(Set.of(), null);
    }

    /** Examined forms, computed once per entity type. */
    private static final Map<EntityType<?>, Form> CACHE = new ConcurrentHashMap<>();

    /** What a mimic form copies. Empty for missing or unknown ids and non-living types. */
    public static Form form(String formId, Level level) {
        // A player with no mimic form lands here, and no lookup or examination happens.
        if (formId == null || formId.isEmpty()) return Form.NONE;
        // An unregistered id gives an empty Optional and so an empty form. Unknown ids are not
        // cached, since there is no type to key on.
        EntityType<?> type = EntityType.byString(formId).orElse(null);
        if (type == null) return Form.NONE;
        // The cache is keyed by entity type alone, so the level only matters on the first call for
        // a type. Later calls return the same Form whatever level they pass. If two threads miss
        // at once, both examine and the later put replaces the earlier one.
        Form known = CACHE.get(type);
        if (known != null) return known;
        Form made = examine(type, level);
        CACHE.put(type, made);
        return made;
    }

    public static Set<Gift> gifts(String formId, Level level) {
        // Shorthand for the gift set of a form id.
        return form(formId, level).gifts();
    }

    private static Form examine(EntityType<?> type, Level level) {
        Entity instance;
        try {
            // Constructs a throwaway instance only to inspect its class, navigation and
            // attributes. A RuntimeException during construction is treated as no instance.
            instance = type.create(level);
        } catch (RuntimeException ex) {
            instance = null; // some mobs refuse construction
        }
        // A failed construction or a non-living entity gives an empty form. form then caches that
        // empty form for the type.
        if (!(instance instanceof LivingEntity living)) return Form.NONE;
        EnumSet<Gift> found = EnumSet.noneOf(Gift.class);

        // Only mobs have navigation. A flying or wall-climbing navigator marks a creature whose
        // class is not listed among the flyers or climbers.
        Mob mob = instance instanceof Mob m ? m : null;
        PathNavigation nav = mob == null ? null : mob.getNavigation();
        if (instance instanceof FlyingAnimal || instance instanceof FlyingMob || instance instanceof Bat
                || instance instanceof Vex || instance instanceof Blaze || instance instanceof Chicken
                || nav instanceof FlyingPathNavigation) {
            found.add(Gift.WINGS);
        } else if (type.is(EntityTypeTags.FALL_DAMAGE_IMMUNE)) {
            found.add(Gift.SURE_FOOTED);
        }
        // WaterAnimal gives both GILLS and FINS. A Drowned gets FINS from its class, and GILLS
        // only if its type carries the breathing tag.
        if (type.is(EntityTypeTags.CAN_BREATHE_UNDER_WATER) || instance instanceof WaterAnimal) {
            found.add(Gift.GILLS);
        }
        if (type.is(EntityTypeTags.AQUATIC) || instance instanceof WaterAnimal || instance instanceof Drowned) {
            found.add(Gift.FINS);
        }
        if (type.fireImmune()) found.add(Gift.FIREPROOF);
        if (instance instanceof Spider || nav instanceof WallClimberNavigation) found.add(Gift.CLIMBER);
        if (instance instanceof AbstractHorse || instance instanceof Wolf || instance instanceof Fox
                || instance instanceof Ocelot || instance instanceof Cat || instance instanceof Rabbit) {
            found.add(Gift.SWIFT);
        }
        if (instance instanceof Rabbit || instance instanceof Goat || instance instanceof Frog
                || instance instanceof Slime || instance instanceof AbstractHorse) {
            found.add(Gift.LEAPER);
        }
        // Width squared times height approximates the hitbox volume, compared against
        // MASSIVE_VOLUME.
        if (type.getDimensions().width() * type.getDimensions().width()
                * type.getDimensions().height() >= MASSIVE_VOLUME) {
            found.add(Gift.MASSIVE);
        }
        if (instance instanceof Bat || instance instanceof Spider || instance instanceof Cat
                || instance instanceof Ocelot || instance instanceof Fox || instance instanceof Phantom
                || instance instanceof EnderMan) {
            found.add(Gift.NIGHT_EYES);
        }
        // A creature that cannot freeze passes on FROSTPROOF. apply then clears the player's
        // freeze ticks and shields blocks FROST.
        if (!living.canFreeze()) found.add(Gift.FROSTPROOF);
        // The registry key string, such as "minecraft:wolf", is matched against the keys sig
        // stored. Types missing from the table add nothing.
        found.addAll(SIGNATURES.getOrDefault(
                BuiltInRegistries.ENTITY_TYPE.getKey(type).toString(), Set.of()));
        Race race = CreatureRace.of(living);
        // A Slime copying another Slime inherits no race. It gets no race gift, and the Form's
        // race stays null.
        if (race == Race.SLIME) race = null;
        Gift signed = raceGift(race);
        if (signed != null) found.add(signed);
        // Every living form gets exactly one instinct, so a form from a living type is never
        // empty.
        found.add(instinct(living));
        if (found.contains(Gift.WINGS) || found.contains(Gift.SURE_FOOTED)) {
            // fall damage is already negated, wool would only weaken that
            found.remove(Gift.WOOLLY);
        }
        // The unmodifiable wrapper lets the cached Form be handed to every caller without anyone
        // changing the shared set.
        return new Form(Collections.unmodifiableSet(found), race);
    }

    /** The universal instinct, chosen by the creature's combat profile. */
    private static Gift instinct(LivingEntity entity) {
        // A creature without an attack damage attribute gets VIGOR. Any other profile falls back
        // to MIGHT unless the switch names it.
        if (!entity.getAttributes().hasAttribute(Attributes.ATTACK_DAMAGE)) return Gift.VIGOR;
        return switch (MobStats.profile(entity)) {
            case TANK -> Gift.ROBUST;
            case ARCHER -> Gift.MARKSMAN;
            case AGILE -> Gift.NIMBLE;
            case MONK -> Gift.DISCIPLINE;
            case CASTER -> Gift.ARCANE;
            default -> Gift.MIGHT;
        };
    }

    /** The form a player wears right now: their mimic's, when they are a Slime. */
    public static Form active(Player p) {
        // Reads race and mimic form from the player's data on every call. form's per-type cache
        // keeps these frequent calls cheap.
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        return data.getRace() == Race.SLIME ? form(data.getMimicForm(), p.level()) : Form.NONE;
    }

    /** Does this player wear the gift. Server-side reads only. */
    public static boolean has(@Nullable Entity e, Gift g) {
        // Always false on the client, where gifts are not resolved.
        return e instanceof Player p && !p.level().isClientSide && active(p).gifts().contains(g);
    }

    /** The race of the creature this Slime mimics, or null. Server-side reads only. */
    @Nullable
    public static Race heritage(@Nullable LivingEntity e) {
        // Null for non-players, for the client side, and for forms whose creature had no race or
        // was a Slime.
        return e instanceof Player p && !p.level().isClientSide ? active(p).race() : null;
    }

    /** An imitation is worth {@link #RACE_SHARE} of the (non-negative) bonus it copies. */
    public static double share(double bonus) {
        // A bonus of 0.2 passes on 0.1. A negative bonus such as -0.3 is clamped to 0, so an
        // imitation never copies a penalty.
        return Math.max(0.0, bonus) * RACE_SHARE;
    }

    /** Human by race, or a Slime mimicking a human. */
    public static boolean humanLike(LivingEntity e) {
        // True for a human by race, or a Slime whose mimicked creature's race is HUMAN.
        return CreatureRace.of(e) == Race.HUMAN || heritage(e) == Race.HUMAN;
    }

    /** True when the Slime's form makes it immune to this element. */
    public static boolean shields(LivingEntity e, Element element) {
        // Only server-side players can be shielded. Non-players and client reads always return
        // false.
        if (!(e instanceof Player p) || p.level().isClientSide) return false;
        Form form = active(p);
        Set<Gift> gifts = form.gifts();
        // Checks run in order and the first match returns. FROSTPROOF shields FROST only,
        // ELEMENTAL_WARD shields FROST and FIRE, and CELESTIAL shields HOLY.
        if (element == Element.FROST && (gifts.contains(Gift.FROSTPROOF) || gifts.contains(Gift.ELEMENTAL_WARD)))
            return true;
        if (element == Element.FIRE && gifts.contains(Gift.ELEMENTAL_WARD)) return true;
        if (element == Element.HOLY && gifts.contains(Gift.CELESTIAL)) return true;
        // Otherwise it falls back to the mimicked race's own affinity table. Only an IMMUNE result
        // counts; a mere resistance returns false.
        return form.race() != null
                && ElementalDamage.affinity(form.race(), element, false, false, false) == ElementalDamage.Affinity.IMMUNE;
    }

    /** Effect immunities inherited from the mimicked race. */
    public static boolean immuneTo(LivingEntity e, Holder<MobEffect> effect) {
        Race blood = heritage(e);
        // Without a mimicked race there are no inherited immunities.
        if (blood == null) return false;
        // Undead-like and automaton races ignore POISON, SWAMP_VENOM and HUNGER. Automatons alone
        // also ignore WITHER and CONFUSION.
        if (blood.isUndeadLike() || blood == Race.AUTOMATON) {
            if (effect.equals(MobEffects.POISON) || effect.equals(ModEffects.SWAMP_VENOM)
                    || effect.equals(MobEffects.HUNGER)) return true;
            if (blood == Race.AUTOMATON
                    && (effect.equals(MobEffects.WITHER) || effect.equals(MobEffects.CONFUSION))) return true;
        }
        // SIMIAN heritage guards the eyes, giving immunity to BLINDNESS and DARKNESS.
        return blood == Race.SIMIAN && (effect.equals(MobEffects.BLINDNESS) || effect.equals(MobEffects.DARKNESS));
    }

    /** Whether a mob mistakes the Slime for one of its own kind. Attackers and bosses see through it. */
    public static boolean fools(Mob mob, LivingEntity target) {
        // The disguise fails against a non-player target, the mob's own last attacker (hitting it
        // breaks the ruse), and any type tagged as a boss.
        if (!(target instanceof Player p) || mob.getLastHurtByMob() == p || mob.getType().is(Tags.EntityTypes.BOSSES)) return false;
        PlayerRpgData data = p.getData(ModAttachments.PLAYER_DATA);
        // A player who is not a Slime, has no form, or wears a Disguise is never mistaken by this
        // check.
        if (data.getRace() != Race.SLIME || data.getMimicForm().isEmpty() || Disguise.wearing(p)) return false;
        // feline forms are ignored by creepers and phantoms
        if ((mob instanceof Creeper || mob instanceof Phantom) && active(p).gifts().contains(Gift.FELINE)) return true;
        // Otherwise only an exact match counts: the stored form id must equal the mob type's full
        // registry key, such as "minecraft:zombie".
        return data.getMimicForm().equals(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString());
    }

    // ── the tick pump ─────────────────────────────────

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        // Server players only, and only on ticks divisible by REFRESH (0, 10, 20 and so on), so
        // apply runs twice a second.
        if (!(event.getEntity() instanceof ServerPlayer p) || p.tickCount % REFRESH != 0) return;
        apply(p);
    }

    /** Applies or clears every passive gift for the player. */
    public static void apply(ServerPlayer p) {
        // A dead player gets NONE as well, so every modifier below is removed while they are dead.
        boolean slime = p.getData(ModAttachments.PLAYER_DATA).getRace() == Race.SLIME;
        Form form = slime && p.isAlive() ? active(p) : Form.NONE;
        Set<Gift> gifts = form.gifts();

        // With max health 20, low means health below 8; FRENZY speed and RAGE damage depend on
        // this.
        boolean low = p.getHealth() < p.getMaxHealth() * LOW_HEALTH;
        // Each call passes 0 when the gift is absent, and modifier then removes that id. Switching
        // forms or races therefore clears stale bonuses on the next refresh.
        modifier(p, Attributes.MOVEMENT_SPEED, id("speed"), gifts.contains(Gift.SWIFT) ? SWIFT_SPEED : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // frenzy: extra speed at low health
        modifier(p, Attributes.MOVEMENT_SPEED, id("frenzy"),
                gifts.contains(Gift.FRENZY) && low ? SWIFT_SPEED : 0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // LEAPER raises both jump strength and the height a player can fall safely.
        modifier(p, Attributes.JUMP_STRENGTH, id("jump"), gifts.contains(Gift.LEAPER) ? LEAP : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.SAFE_FALL_DISTANCE, id("safe_fall"),
                gifts.contains(Gift.LEAPER) ? LEAP_SAFE_FALL : 0, AttributeModifier.Operation.ADD_VALUE);

        // A Slime that wears WINGS or SURE_FOOTED takes no fall damage. A
        // WOOLLY (sheep-form) Slime halves the fall instead.
        double fall = gifts.contains(Gift.WINGS) || gifts.contains(Gift.SURE_FOOTED) ? -1.0
                : gifts.contains(Gift.WOOLLY) ? -0.5 : 0.0;
        // ADD_MULTIPLIED_TOTAL scales the final value by (1 + amount). So -1.0 multiplies fall
        // damage by 0, and -0.5 halves it.
        modifier(p, Attributes.FALL_DAMAGE_MULTIPLIER, id("fall"), fall,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // Sizes stack: a massive and robust form gets 4 + 2 = 6 armor and 0.5 + 0.1 = 0.6
        // knockback resistance.
        modifier(p, Attributes.ARMOR, id("armor"),
                (gifts.contains(Gift.MASSIVE) ? MASSIVE_ARMOR : 0) + (gifts.contains(Gift.ROBUST) ? 2 : 0),
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.KNOCKBACK_RESISTANCE, id("knockback"),
                (gifts.contains(Gift.MASSIVE) ? MASSIVE_KNOCKBACK : 0) + (gifts.contains(Gift.ROBUST) ? 0.1 : 0),
                AttributeModifier.Operation.ADD_VALUE);
        // HEAVY_BLOWS, STEP, MINER, SWIMMER and LUCKY each use a fixed amount, applied only while
        // the gift is worn.
        modifier(p, Attributes.ATTACK_KNOCKBACK, id("heavy_blows"), gifts.contains(Gift.HEAVY_BLOWS) ? 1.0 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.STEP_HEIGHT, id("step"), gifts.contains(Gift.STEP) ? 0.5 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.BLOCK_BREAK_SPEED, id("miner"), gifts.contains(Gift.MINER) ? 0.15 : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        // SWIM_SPEED is NeoForge's own attribute. +0.3 of base makes swimming 30% faster.
        modifier(p, NeoForgeMod.SWIM_SPEED, id("swimmer"), gifts.contains(Gift.SWIMMER) ? 0.3 : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_BASE);
        modifier(p, Attributes.LUCK, id("lucky"), gifts.contains(Gift.LUCKY) ? 1.0 : 0,
                AttributeModifier.Operation.ADD_VALUE);

        // Flat additions to the mod's resistance attributes. STONE_SKIN and MAGIC_WARD each add
        // 0.1.
        modifier(p, ModAttributes.PHYSICAL_RESISTANCE, id("stone_skin"), gifts.contains(Gift.STONE_SKIN) ? 0.1 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, ModAttributes.MAGIC_RESISTANCE, id("magic_ward"), gifts.contains(Gift.MAGIC_WARD) ? 0.1 : 0,
                AttributeModifier.Operation.ADD_VALUE);

        // the universal instincts
        modifier(p, Attributes.ATTACK_DAMAGE, id("might"),
                gifts.contains(Gift.MIGHT) ? 0.05 : 0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        // DODGE_CHANCE grows by a flat 0.04. DISCIPLINE below adds 5% of the total attack speed.
        modifier(p, ModAttributes.DODGE_CHANCE, id("nimble"), gifts.contains(Gift.NIMBLE) ? 0.04 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        modifier(p, Attributes.ATTACK_SPEED, id("discipline"), gifts.contains(Gift.DISCIPLINE) ? 0.05 : 0,
                AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
        modifier(p, ModAttributes.SPELL_POWER, id("arcane"), gifts.contains(Gift.ARCANE) ? 0.1 : 0,
                AttributeModifier.Operation.ADD_VALUE);
        // VIGOR adds 2 max health, one heart, as a flat amount.
        modifier(p, Attributes.MAX_HEALTH, id("vigor"),
                gifts.contains(Gift.VIGOR) ? 2 : 0, AttributeModifier.Operation.ADD_VALUE);

        // For a non-Slime only the modifier pass above runs. Hidden effects granted earlier are
        // not touched here and lapse when their duration ends.
        if (!slime) return;

        // Water breathing also comes from races that RacialEvents.breathless reports, even without
        // GILLS.
        effect(p, MobEffects.WATER_BREATHING, gifts.contains(Gift.GILLS) || RacialEvents.breathless(form.race()));
        effect(p, MobEffects.DOLPHINS_GRACE, gifts.contains(Gift.FINS));
        effect(p, MobEffects.FIRE_RESISTANCE, gifts.contains(Gift.FIREPROOF));
        effect(p, MobEffects.NIGHT_VISION, gifts.contains(Gift.NIGHT_EYES));
        effect(p, MobEffects.HERO_OF_THE_VILLAGE, gifts.contains(Gift.TRADER));
        // FROSTPROOF wipes any build-up of powder-snow freezing at every refresh.
        if (gifts.contains(Gift.FROSTPROOF) && p.getTicksFrozen() > 0) p.setTicksFrozen(0);
        // races that need no food keep the bar full
        if (RacialEvents.noHunger(form.race())) {
            // Food is pinned to 20 and saturation is kept at 5 or more, so the bar never drains
            // for these races.
            p.getFoodData().setFoodLevel(20);
            p.getFoodData().setSaturation(Math.max(5, p.getFoodData().getSaturationLevel()));
        }

        // Runs on every refresh, so REGEN_PER_SECOND is scaled down to one refresh's share.
        regenerate(p, gifts);

        // Camouflage tracks stillness only while the gift is worn. Its NBT keys are otherwise left
        // untouched.
        if (gifts.contains(Gift.CAMOUFLAGE)) camouflage(p);

        // Called from onPlayerTick, apply runs at multiples of 10, so auras pulse once per second,
        // on every second refresh.
        if (p.tickCount % 20 == 0) auras(p, gifts);
    }

    /** The regeneration gifts, as one heal per refresh. */
    private static void regenerate(ServerPlayer p, Set<Gift> gifts) {
        // burning pauses REGENERATION for a while: remember the last tick on fire
        CompoundTag memory = p.getPersistentData();
        // Stored as game time, which goes on across a logout, unlike the new entity's tickCount.
        long now = p.level().getGameTime();
        // Game time is stored here, not tickCount, so the pause also survives a relog.
        if (p.isOnFire()) memory.putLong(LAST_BURN, now);
        // If the player burned at game time 1000, REGENERATION stays off through 1099 and resumes
        // at 1100.
        boolean burned = memory.contains(LAST_BURN) && now - memory.getLong(LAST_BURN) < FIRE_PAUSE;
        boolean regen = gifts.contains(Gift.REGENERATION) && !burned;
        // FOREST_REGEN and WATER_REGEN are OR-ed in after the fire check, so burning does not
        // pause them.
        if (gifts.contains(Gift.FOREST_REGEN)) {
            Holder<Biome> biome = p.level().getBiome(p.blockPosition());
            regen |= biome.is(BiomeTags.IS_FOREST) || biome.is(BiomeTags.IS_JUNGLE) || biome.is(BiomeTags.IS_TAIGA);
        }
        regen |= gifts.contains(Gift.WATER_REGEN) && p.isInWaterOrBubble();
        if (regen && p.getHealth() < p.getMaxHealth()) {
            // With max health 20, each refresh heals 20 × 0.01 × 10 / 20 = 0.1. Two refreshes a
            // second give 0.2, which is one percent per second.
            p.heal(p.getMaxHealth() * REGEN_PER_SECOND * REFRESH / 20f);
        }
    }

    /** Camouflage: standing still long enough grants hidden invisibility; moving, swinging or being hurt resets it. */
    private static void camouflage(ServerPlayer p) {
        CompoundTag memory = p.getPersistentData();
        double dx = p.getX() - memory.getDouble(CAMO_X);
        double dz = p.getZ() - memory.getDouble(CAMO_Z);
        // Still means a horizontal move of less than 0.1 block since the last refresh (squared
        // distance under 0.01), not swinging and not hurt. Vertical movement is ignored.
        boolean still = dx * dx + dz * dz < 0.01 && !p.swinging && p.hurtTime == 0;
        memory.putDouble(CAMO_X, p.getX());
        memory.putDouble(CAMO_Z, p.getZ());
        // Each still refresh adds REFRESH. The count reads 10, 20, 30, 40, so the fourth still
        // refresh in a row meets CAMO_STILL. Any movement resets it to 0.
        int ticks = still ? memory.getInt(CAMO_STILL_TICKS) + REFRESH : 0;
        memory.putInt(CAMO_STILL_TICKS, ticks);
        // While still, the short 30-tick grant is renewed every refresh. Once the player moves,
        // hidden removes it at the next call.
        hidden(p, MobEffects.INVISIBILITY, ticks >= CAMO_STILL, CAMO_TICKS);
    }

    /** Auras reach hostile mobs; allies are spared. */
    private static void auras(ServerPlayer p, Set<Gift> gifts) {
        // FIRE_AURA only pulses on multiples of 40 ticks, every other aura pass.
        boolean frost = gifts.contains(Gift.FROST_AURA), fire = gifts.contains(Gift.FIRE_AURA)
                && p.tickCount % 40 == 0, death = gifts.contains(Gift.DEATH_AURA);
        if (!(frost || fire || death)) return;
        // The player's level is compared with each mob's for the death aura below.
        int level = Passives.level(p);
        // The box reaches 5 blocks each way. The per-aura squared-distance checks then narrow it
        // to a true radius.
        for (Mob m : p.level().getEntitiesOfClass(Mob.class, p.getBoundingBox().inflate(5),
                m -> m.isAlive() && foe(p, m))) {
            double d = m.distanceToSqr(p);
            // Frost reaches 4 blocks (16 squared) and fire 3 blocks (9).
            if (frost && d <= 16) m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0), p);
            if (fire && d <= 9) m.igniteForSeconds(2);
            // Death reaches 5 blocks, and only mobs at least 20 levels lower. A level-50 player
            // weakens a level-30 mob but not a level-31 one. Undead-like mobs are exempt.
            if (death && d <= 25 && Passives.level(m) <= level - 20 && !undeadLike(m)) {
                m.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 40, 0), p);
                m.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 40, 0), p);
            }
        }
    }

    private static boolean foe(Player p, Mob m) {
        // A foe is any mob not allied to the player that is either hostile by class or currently
        // targeting this player.
        return !AllyUtil.isAlly(p, m) && (m instanceof Enemy || m.getTarget() == p);
    }

    private static boolean undeadLike(LivingEntity e) {
        Race race = CreatureRace.of(e);
        // Parsed as (race is undead-like) OR (healing harms this entity), so an entity with no
        // race can still count through the second test.
        return race != null && race.isUndeadLike() || e.isInvertedHealAndHarm();
    }

    // ── combat gifts ──────────────────────────────────

    @SubscribeEvent
    public static void onIncoming(LivingIncomingDamageEvent event) {
        // Damage is adjusted only on the server.
        if (event.getEntity().level().isClientSide) return;
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        // direct is true only when the credited attacker also dealt the hit itself. An arrow or
        // other intermediary makes it false, so parry and backstab never apply to projectiles.
        boolean direct = attacker != null && source.getDirectEntity() == attacker;
        if (event.getEntity() instanceof ServerPlayer p) {
            Set<Gift> gifts = active(p).gifts();
            if (!gifts.isEmpty()) {
                // BLAST_PROOF halves explosion damage before any later multiplier.
                if (gifts.contains(Gift.BLAST_PROOF) && source.is(DamageTypeTags.IS_EXPLOSION)) {
                    event.setAmount(event.getAmount() * 0.5f);
                }
                if (source.is(DamageTypeTags.IS_PROJECTILE)) {
                    // A successful blink cancels the whole hit and returns. No later step runs,
                    // including the attacker's bonuses and command.
                    if (gifts.contains(Gift.BLINK) && p.getRandom().nextFloat() < BLINK_CHANCE) {
                        ((ServerLevel) p.level()).sendParticles(ParticleTypes.PORTAL, p.getX(), p.getY() + 1,
                                p.getZ(), 20, 0.4, 0.6, 0.4, 0.2);
                        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                                SoundEvents.ENDERMAN_TELEPORT, SoundSource.PLAYERS, 0.6f, 1.2f);
                        event.setCanceled(true);
                        return;
                    }
                    // SHADOW_BODY lets only 60% of projectile damage through.
                    if (gifts.contains(Gift.SHADOW_BODY)) event.setAmount(event.getAmount() * 0.6f);
                }
                // parry: a melee blow from the front may be halved
                if (gifts.contains(Gift.PARRY) && direct && attacker instanceof LivingEntity
                        && facing(p, attacker) > 0.5 && p.getRandom().nextFloat() < PARRY_CHANCE) {
                    // facing above 0.5 means the striker stands within about 60 degrees of where
                    // the player looks. A successful parry then halves the blow.
                    event.setAmount(event.getAmount() * 0.5f);
                    p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                            SoundEvents.SHIELD_BLOCK, SoundSource.PLAYERS, 0.8f, 1f);
                }
            }
        }
        // Bonuses from the attacker's own form apply only when the attacker is a player other than
        // the victim.
        if (attacker instanceof ServerPlayer attackerPlayer && attackerPlayer != event.getEntity()) {
            Set<Gift> gifts = active(attackerPlayer).gifts();
            if (!gifts.isEmpty()) {
                if (source.is(DamageTypes.PLAYER_ATTACK) && direct) {
                    // facing below -0.3 means the victim looks away from the attacker, who stands
                    // more than about 107 degrees off its view. Backstab also makes the victim
                    // bleed.
                    if (gifts.contains(Gift.BACKSTAB) && facing(event.getEntity(), attackerPlayer) < -0.3) {
                        event.setAmount(event.getAmount() * BACKSTAB_BONUS);
                        event.getEntity().addEffect(new MobEffectInstance(ModEffects.BLEEDING, ON_HIT_TICKS, 0), attackerPlayer);
                    }
                    // Multipliers compound. A 10-damage backstab under rage becomes 10 × 1.25 ×
                    // 1.15 = 14.375.
                    if (gifts.contains(Gift.RAGE) && attackerPlayer.getHealth() < attackerPlayer.getMaxHealth() * LOW_HEALTH) {
                        event.setAmount(event.getAmount() * RAGE_BONUS);
                    }
                }
                // MARKSMAN needs no direct hit: any projectile credited to the player gets the
                // bonus.
                if (gifts.contains(Gift.MARKSMAN) && source.is(DamageTypeTags.IS_PROJECTILE)) {
                    event.setAmount(event.getAmount() * MARKSMAN_BONUS);
                }
            }
        }
        // command: allies of a nearby commanding Slime strike harder (applied once)
        if (attacker instanceof LivingEntity ally && event.getEntity().level() instanceof ServerLevel sl) {
            // Every player in the level is tried as a commander for any living attacker, whether a
            // mob or a player. A player cannot command their own blows.
            for (ServerPlayer commander : sl.players()) {
                if (commander != ally && commander.distanceToSqr(ally) <= COMMAND_RADIUS * COMMAND_RADIUS
                        && AllyUtil.isAlly(commander, ally)
                        && active(commander).gifts().contains(Gift.COMMAND)) {
                    event.setAmount(event.getAmount() * COMMAND_BONUS);
                    // Stopping at the first match keeps the bonus from stacking when several
                    // commanders stand nearby.
                    break;
                }
            }
        }
    }

    /** Dot of the direction an actor faces with the direction to another entity, flattened to the horizontal. */
    private static double facing(LivingEntity who, Entity other) {
        // Only the horizontal plane counts, so height differences and looking up or down do not
        // change the result.
        Vec3 to = other.position().subtract(who.position()).multiply(1, 0, 1);
        Vec3 look = who.getLookAngle().multiply(1, 0, 1);
        // Overlapping entities, or a straight up or down look, give 0. That is neither in front
        // (above 0.5) nor behind (below -0.3).
        if (to.lengthSqr() < 0.0001 || look.lengthSqr() < 0.0001) return 0;
        // The cosine of the horizontal angle: 1 straight ahead, 0 to the side, -1 directly behind.
        return to.normalize().dot(look.normalize());
    }

    @SubscribeEvent
    public static void onDamaged(LivingDamageEvent.Post event) {
        // Hits fully absorbed to 0 or less trigger nothing, so on-hit effects need damage that
        // really landed.
        if (event.getEntity().level().isClientSide || event.getNewDamage() <= 0) return;
        DamageSource source = event.getSource();
        Entity attacker = source.getEntity();
        // on-hit applications read what the strike actually dealt
        if (attacker instanceof ServerPlayer p && p != event.getEntity() && source.is(DamageTypes.PLAYER_ATTACK)
                && source.getDirectEntity() == p) {
            // Only direct melee by a player reaches onHit, which receives the damage after
            // reductions.
            Set<Gift> gifts = active(p).gifts();
            if (!gifts.isEmpty()) onHit(p, event.getEntity(), gifts, event.getNewDamage());
        }
        // This block runs independently of the one above, so a player hitting another player can
        // trigger both sides.
        if (event.getEntity() instanceof ServerPlayer p) {
            Set<Gift> gifts = active(p).gifts();
            if (gifts.isEmpty()) return;
            // thorns and spines answer a close melee striker
            if (attacker instanceof LivingEntity reactor && reactor != p && source.getDirectEntity() == reactor
                    && !source.is(DamageTypes.THORNS) && reactor.distanceToSqr(p) < 36) {
                // THORNS damage itself never provokes a reply, so two thorn-bearers cannot
                // ping-pong. The striker must also be within 6 blocks (36 squared).
                if (gifts.contains(Gift.THORNS)) reactor.hurt(p.damageSources().thorns(p), 2f);
                if (gifts.contains(Gift.TOXIC_SPINES)) reactor.addEffect(new MobEffectInstance(MobEffects.POISON, ON_HIT_TICKS, 0), p);
            }
            // vanish: a struck Slime turns invisible, on cooldown
            if (gifts.contains(Gift.VANISH)) {
                CompoundTag tag = p.getPersistentData();
                long now = p.level().getGameTime();
                // getLong gives 0 for a missing key, so the first hit after joining always
                // vanishes. Later hits wait out VANISH_COOLDOWN.
                if (tag.getLong(VANISH_READY) <= now) {
                    // The cooldown is stored before the grant, so further hits in the same tick
                    // find it already set.
                    tag.putLong(VANISH_READY, now + VANISH_COOLDOWN);
                    hidden(p, MobEffects.INVISIBILITY, true, VANISH_TICKS);
                    ((ServerLevel) p.level()).sendParticles(ParticleTypes.SQUID_INK, p.getX(), p.getY() + 1,
                            p.getZ(), 20, 0.4, 0.5, 0.4, 0.05);
                }
            }
        }
    }

    private static void onHit(ServerPlayer p, LivingEntity target, Set<Gift> gifts, float dealt) {
        // Each gift present adds its effect independently, and the chance-based gifts roll
        // separately.
        RandomSource rnd = p.getRandom();
        if (gifts.contains(Gift.VENOM)) target.addEffect(new MobEffectInstance(MobEffects.POISON, 80, 0), p);
        if (gifts.contains(Gift.WITHERING)) target.addEffect(new MobEffectInstance(MobEffects.WITHER, ON_HIT_TICKS, 0), p);
        if (gifts.contains(Gift.HUNGERING)) target.addEffect(new MobEffectInstance(MobEffects.HUNGER, 100, 0), p);
        if (gifts.contains(Gift.HAMPERING)) target.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ON_HIT_TICKS, 0), p);
        if (gifts.contains(Gift.BURNING)) target.igniteForSeconds(2);
        if (gifts.contains(Gift.BLEEDING)) target.addEffect(new MobEffectInstance(ModEffects.BLEEDING, ON_HIT_TICKS, 0), p);
        if (gifts.contains(Gift.DARKENING)) target.addEffect(new MobEffectInstance(MobEffects.DARKNESS, ON_HIT_TICKS, 0), p);
        if (gifts.contains(Gift.REND)) target.addEffect(new MobEffectInstance(ModEffects.ARMOR_BREAK, ON_HIT_TICKS, 0), p);
        if (gifts.contains(Gift.CURSING)) {
            // One of the four CURSES is picked uniformly at random on each hit.
            target.addEffect(new MobEffectInstance(CURSES.get(rnd.nextInt(CURSES.size())), ON_HIT_TICKS, 0), p);
        }
        if (gifts.contains(Gift.LEVITATING) && rnd.nextFloat() < LEVITATE_CHANCE) {
            target.addEffect(new MobEffectInstance(MobEffects.LEVITATION, 40, 0), p);
        }
        // Bosses are exempt from petrification even when the roll succeeds.
        if (gifts.contains(Gift.PETRIFY) && rnd.nextFloat() < PETRIFY_CHANCE
                && !MobLevelEvents.isBoss(target)) {
            target.addEffect(new MobEffectInstance(ModEffects.PARALYSIS, 20, 0), p);
        }
        // An 8-damage hit heals 8 × 0.075 = 0.6 health.
        if (gifts.contains(Gift.LIFESTEAL)) p.heal(dealt * LIFESTEAL);
        if (gifts.contains(Gift.SHOCK) && rnd.nextFloat() < SHOCK_CHANCE && target.isAlive()) {
            ((ServerLevel) p.level()).sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 16, 0.3, 0.5, 0.3, 0.1);
            p.level().playSound(null, target.getX(), target.getY(), target.getZ(),
                    SoundEvents.LIGHTNING_BOLT_IMPACT, SoundSource.PLAYERS, 0.5f, 1.4f);
            // An 8-damage hit that shocks deals a further 8 × 0.2 = 1.6 magic damage, and only
            // while the target still lives.
            SpellHelper.magicDamage(p, null, target, dealt * SHOCK_SHARE, false);
        }
        // striking breaks camouflage
        if (gifts.contains(Gift.CAMOUFLAGE)) {
            // Zeroing the counter and dropping the grant makes the player stand still for
            // CAMO_STILL again after each strike.
            p.getPersistentData().putInt(CAMO_STILL_TICKS, 0);
            hidden(p, MobEffects.INVISIBILITY, false, CAMO_TICKS);
        }
    }

    /** Set while {@link Gift#CLEANSING} re-applies a shortened debuff, so the
     *  re-application passes through instead of being shortened again. */
    private static final ThreadLocal<Boolean> SHORTENING = ThreadLocal.withInitial(() -> false);

    /**
     * The pool that CURSING draws from, with equal odds for each.
     */
    private static final List<Holder<MobEffect>> CURSES = List.of(
            MobEffects.WEAKNESS, MobEffects.MOVEMENT_SLOWDOWN,
            ModEffects.FRAGILITY, ModEffects.ARMOR_BREAK);

    /** Last stand: a lethal blow leaves the Slime at one health instead, once per cooldown. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onDeathSaved(LivingDeathEvent event) {
        // Damage that bypasses invulnerability cannot be cheated; such deaths always go through.
        if (!(event.getEntity() instanceof ServerPlayer p)
                || event.getSource().is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return;
        if (!active(p).gifts().contains(Gift.LAST_STAND)) return;
        CompoundTag tag = p.getPersistentData();
        long now = p.level().getGameTime();
        // getLong gives 0 when unset, so the first lethal blow is caught. Afterwards one is caught
        // at most every LAST_STAND_COOLDOWN ticks.
        if (tag.getLong(LAST_STAND_READY) > now) return;
        tag.putLong(LAST_STAND_READY, now + LAST_STAND_COOLDOWN);
        // The HIGH priority runs this before onDeath at LOW, which checks isCanceled. A saved
        // Slime therefore neither unleashes its victim curse nor feeds a soul devourer.
        event.setCanceled(true);
        // Health is set to exactly 1, whatever the size of the blow.
        p.setHealth(1f);
        ((ServerLevel) p.level()).sendParticles(ParticleTypes.SOUL, p.getX(), p.getY() + 1,
                p.getZ(), 20, 0.4, 0.6, 0.4, 0.04);
        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.TOTEM_USE, SoundSource.PLAYERS, 0.6f, 0.7f);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onDeath(LivingDeathEvent event) {
        // Deaths cancelled earlier, such as by last stand, are not treated as deaths here.
        if (event.isCanceled()) return;
        LivingEntity dead = event.getEntity();
        if (dead.level().isClientSide) return;
        // the victim curse answers its host's slaying
        if (dead instanceof ServerPlayer p && active(p).gifts().contains(Gift.VICTIM_CURSE)) {
            VictimCurse.unleash(p, event.getSource(), true, 10.0, 100, 50);
        }
        // A killer feeds only when it is a live player, not the one who died.
        if (event.getSource().getEntity() instanceof ServerPlayer killer
                && killer != dead && killer.isAlive() && active(killer).gifts().contains(Gift.SOUL_DEVOUR)) {
            // The heal is a tenth of the killer's max health: 2 when max health is 20.
            killer.heal(killer.getMaxHealth() * SOUL_HEAL);
            ((ServerLevel) killer.level()).sendParticles(ParticleTypes.SOUL, dead.getX(),
                    dead.getY() + 1, dead.getZ(), 8, 0.3, 0.4, 0.3, 0.03);
        }
    }

    /** Camouflage: ticks standing still before the Slime turns invisible. */
    public static final int CAMO_STILL = 40;
    /**
     * Persistent-NBT keys for the last sampled position and the accumulated still ticks.
     */
    private static final String CAMO_X = "zalvoro.slime_camo_x";
    private static final String CAMO_Z = "zalvoro.slime_camo_z";
    private static final String CAMO_STILL_TICKS = "zalvoro.slime_camo_still";

    /** Cleansing: harmful effects from others last a quarter shorter. */
    @SubscribeEvent
    public static void onEffect(MobEffectEvent.Applicable event) {
        // A call nested inside this handler's own addEffect finds SHORTENING set and returns, so
        // the shortened copy is applied as is.
        if (SHORTENING.get() || !(event.getEntity() instanceof ServerPlayer p)) return;
        MobEffectInstance incoming = event.getEffectInstance();
        // Left untouched: beneficial or neutral effects, infinite ones, those of 4 ticks or less,
        // self-inflicted ones, and any effect on a player without CLEANSING.
        if (incoming.getEffect().value().getCategory() != MobEffectCategory.HARMFUL
                || incoming.isInfiniteDuration() || incoming.getDuration() <= 4
                || event.getEffectSource() == p || !active(p).gifts().contains(Gift.CLEANSING)) return;
        // The original is blocked and then re-added. Its amplifier, flags and source stay; only
        // the duration changes.
        event.setResult(MobEffectEvent.Applicable.Result.DO_NOT_APPLY);
        SHORTENING.set(true);
        try {
            // 200 ticks become 150. Integer division rounds down, so 5 ticks would become 3.
            p.addEffect(new MobEffectInstance(incoming.getEffect(), incoming.getDuration() * 3 / 4,
                    incoming.getAmplifier(), incoming.isAmbient(), incoming.isVisible(), incoming.showIcon()),
                    event.getEffectSource());
        } finally {
            // finally clears the flag even if addEffect throws, so later effects are not waved
            // through unshortened.
            SHORTENING.set(false);
        }
    }

    /** Truffle: eaten food restores half its nutrition again. */
    @SubscribeEvent
    public static void onEat(LivingEntityUseItemEvent.Finish event) {
        if (!(event.getEntity() instanceof ServerPlayer p) || !active(p).gifts().contains(Gift.TRUFFLE)) return;
        // Items that are not food, or give no nutrition, are skipped.
        FoodProperties food = event.getItem().getFoodProperties(p);
        if (food != null && food.nutrition() > 0) {
            // A 5-nutrition food adds 2 more with saturation modifier 0.3. A 1-nutrition food
            // still adds 1.
            p.getFoodData().eat(Math.max(1, food.nutrition() / 2), 0.3f);
        }
    }

    // ── plumbing ──────────────────────────────────────

    private static void modifier(Player p, Holder<Attribute> attribute, ResourceLocation id,
                                 double amount, AttributeModifier.Operation op) {
        AttributeInstance inst = p.getAttribute(attribute);
        // A player lacking the attribute is skipped.
        if (inst == null) return;
        if (amount == 0) {
            // An amount of 0 means the gift is absent, and the modifier is removed if present.
            if (inst.hasModifier(id)) inst.removeModifier(id);
            return;
        }
        AttributeModifier cur = inst.getModifier(id);
        // The modifier is rewritten only when it is missing or its amount changed. As a transient
        // modifier it is not saved with the player.
        if (cur == null || cur.amount() != amount) {
            inst.addOrUpdateTransientModifier(new AttributeModifier(id, amount, op));
        }
    }

    private static void effect(Player p, Holder<MobEffect> effect, boolean on) {
        // Every upkeep effect uses EFFECT_TICKS, comfortably outlasting the gap between refreshes.
        hidden(p, effect, on, EFFECT_TICKS);
    }

    /** Grants or removes a hidden effect (ambient, no particles, no icon). Only effects that
     *  look like our own grants are refreshed or removed, so real ones are left alone. */
    private static void hidden(Player p, Holder<MobEffect> effect, boolean on, int ttl) {
        MobEffectInstance cur = p.getEffect(effect);
        // A grant counts as ours only when it is ambient, has no icon, and lasts no longer than
        // EFFECT_TICKS. These are the flags the addEffect below sets.
        boolean ours = cur != null && cur.isAmbient() && !cur.showIcon()
                && cur.getDuration() <= EFFECT_TICKS;
        if (on) {
            // A real effect, such as a potion with an icon or a longer duration, is never
            // overwritten. Only a missing effect or one of our own grants is renewed.
            if (cur == null || ours) {
                p.addEffect(new MobEffectInstance(effect, ttl, 0, true, false, false));
            }
        } else if (ours) {
            // Only our own grant is removed. A real effect of the same kind stays.
            p.removeEffect(effect);
        }
    }
}
