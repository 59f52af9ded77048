/*
 * Defines the mod's entity-model layer locations and ties each one to a builder of its layer
 * definition. Static initialisers fill enum-keyed tables for armour sets, shared leggings, old
 * armour kinds, mob-armour looks and tribes, while fixed locations come from the two main helpers.
 * The lookup methods read those tables. register walks the same tables and constants and passes
 * each location, with a deferred supplier, to the NeoForge layer-definition event. The switch
 * expressions over enums have no default, so adding an armour set, old armour kind, beast kind or
 * tribe constant will not compile until a case is added here.
 */
package com.zalvoro.client.render;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.BeastEntity;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.MobArmorLook;
import com.zalvoro.item.gear.OldArmorKind;
import com.zalvoro.tribe.Tribe;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * All custom entity-model {@code ModelLayerLocation}s of the mod, and the registration of their
 * layer definitions via {@code EntityRenderersEvent.RegisterLayerDefinitions}.
 */
public final class ModModelLayers {

    /**
     * Private so the class is only a holder of static constants and lookups; nothing creates an
     * instance.
     */
    private ModModelLayers() {
    }

    /**
     * The player-armour layers: {@code (ArmorSet, {@link ArmorModelDefs.Fit Fit})}, one per (set, fit),
     * registered by {@link #register}.
     */
    public static final Map<ArmorSet, Map<ArmorModelDefs.Fit, ModelLayerLocation>> ARMOR = new EnumMap<>(ArmorSet.class);

    // One leggings layer per fit, shared by every armour set.
    private static final Map<ArmorModelDefs.Fit, ModelLayerLocation> LEGGINGS = new EnumMap<>(ArmorModelDefs.Fit.class);

    static {
        // Fills ARMOR with one inner map per ArmorSet constant. Every (set, fit) pair gets a
        // location, so armor() returns a non-null value for any non-null set and fit.
        for (ArmorSet set : ArmorSet.values()) {
            // A fresh EnumMap per set keeps the fits of one set apart from those of every other
            // set.
            EnumMap<ArmorModelDefs.Fit, ModelLayerLocation> byFit = new EnumMap<>(ArmorModelDefs.Fit.class);
            for (ArmorModelDefs.Fit fit : ArmorModelDefs.Fit.values()) {
                // The model path comes from the set's id field and the layer name from the fit's
                // constant name in lower case. For a set whose id is "x" and a fit constant named
                // NAME, this gives the model armor_x with the layer outer_name.
                byFit.put(fit, new ModelLayerLocation(ZalvoRo.id("armor_" + set.id), "outer_" + fit.name().toLowerCase(Locale.ROOT)));
            }
            ARMOR.put(set, byFit);
        }
        // The leggings table does not depend on any set. The model path is armor_leggings and the
        // layer is the plain lower-cased fit name, without the outer_ prefix used by the per-set
        // layers.
        for (ArmorModelDefs.Fit fit : ArmorModelDefs.Fit.values()) {
            LEGGINGS.put(fit, new ModelLayerLocation(ZalvoRo.id("armor_leggings"), fit.name().toLowerCase()));
        }
    }

    /** The leggings layer for a {@link ArmorModelDefs.Fit fit}. */
    public static ModelLayerLocation leggings(ArmorModelDefs.Fit fit) {
        // EnumMap.get returns null for a null key. Every Fit constant is filled by the static
        // block above, so any real fit yields a location.
        return LEGGINGS.get(fit);
    }

    // The leather/chainmail/plate layers, one per kind and fit.
    public static final Map<OldArmorKind, Map<ArmorModelDefs.Fit, ModelLayerLocation>> OLD_ARMOR = new EnumMap<>(OldArmorKind.class);

    static {
        // Builds OLD_ARMOR with the same naming scheme as ARMOR: armor_ plus the kind's id, and
        // outer_ plus the fit. Because both tables use the armor_ prefix, the two sets of
        // locations stay distinct only while no OldArmorKind id equals an ArmorSet id.
        for (OldArmorKind kind : OldArmorKind.values()) {
            EnumMap<ArmorModelDefs.Fit, ModelLayerLocation> byFit = new EnumMap<>(ArmorModelDefs.Fit.class);
            for (ArmorModelDefs.Fit fit : ArmorModelDefs.Fit.values()) {
                byFit.put(fit, new ModelLayerLocation(ZalvoRo.id("armor_" + kind.id), "outer_" + fit.name().toLowerCase(Locale.ROOT)));
            }
            OLD_ARMOR.put(kind, byFit);
        }
    }

    /** The universal-armour layer for a body {@code kind} and a {@link ArmorModelDefs.Fit fit}. */
    public static ModelLayerLocation oldArmor(OldArmorKind kind, ArmorModelDefs.Fit fit) {
        // Two chained lookups. A null kind makes the outer get return null, and the chained get
        // then throws NullPointerException. A null fit returns null.
        return OLD_ARMOR.get(kind).get(fit);
    }

    /** The generated universal-armour rig for a body {@code kind} and a {@link ArmorModelDefs.Fit fit}. */
    private static Supplier<LayerDefinition> oldArmorDef(OldArmorKind kind, ArmorModelDefs.Fit fit) {
        // Returns a supplier instead of a built definition, so the matching ArmorModelDefs builder
        // runs only when the event's consumer asks for it. The switch has to name every
        // OldArmorKind constant to compile.
        return switch (kind) {
            case LEATHER -> () -> ArmorModelDefs.oldLeather(fit);
            case CHAINMAIL -> () -> ArmorModelDefs.oldChainmail(fit);
            case PLATE -> () -> ArmorModelDefs.oldPlate(fit);
        };
    }

    /** The baked-armour layers for every {@link MobArmorLook}, one per frame. */
    private static final Map<MobArmorLook, Map<MobArmorRig.Frame, ModelLayerLocation>> MOB_ARMOR = new EnumMap<>(MobArmorLook.class);

    static {
        // Unlike the armour tables, the model path here comes from the look's enum name, not from
        // an id field. For a look constant named LOOK and a frame constant named FRAME, this gives
        // the model mob_armor_look with the layer frame.
        for (MobArmorLook look : MobArmorLook.values()) {
            EnumMap<MobArmorRig.Frame, ModelLayerLocation> byFrame = new EnumMap<>(MobArmorRig.Frame.class);
            for (MobArmorRig.Frame frame : MobArmorRig.Frame.values()) {
                byFrame.put(frame, new ModelLayerLocation(
                        ZalvoRo.id("mob_armor_" + look.name().toLowerCase(Locale.ROOT)),
                        frame.name().toLowerCase(Locale.ROOT)));
            }
            MOB_ARMOR.put(look, byFrame);
        }
    }

    /** The baked-armour layer for a {@link MobArmorLook} and a {@link MobArmorRig.Frame frame}. */
    public static ModelLayerLocation mobArmor(MobArmorLook look, MobArmorRig.Frame frame) {
        // Uses the same chained lookup as oldArmor. A null look throws NullPointerException, and a
        // null frame returns null.
        return MOB_ARMOR.get(look).get(frame);
    }

    /** The tribesman layer for every {@link Tribe}. */
    public static final Map<Tribe, ModelLayerLocation> TRIBES = tribeLayers();

    /**
     * Called once from the TRIBES field initialiser. It reads only the Tribe constants and
     * ZalvoRo.id, so it does not depend on the order of the other static fields.
     */
    private static Map<Tribe, ModelLayerLocation> tribeLayers() {
        Map<Tribe, ModelLayerLocation> map = new EnumMap<>(Tribe.class);
        for (Tribe t : Tribe.values()) {
            // Each tribe gets the model path of its id plus _tribesman, with the layer main. A
            // tribe id of "t" gives t_tribesman/main.
            map.put(t, new ModelLayerLocation(ZalvoRo.id(t.id + "_tribesman"), "main"));
        }
        return map;
    }

    // The layer for a beast kind.
    public static ModelLayerLocation beast(BeastEntity.Kind kind) {
        // Maps each beast kind to its constant declared further down. A call from outside the
        // class first completes class initialisation, so those fields are already assigned. The
        // switch must cover every BeastEntity.Kind constant to compile.
        return switch (kind) {
            // The VENERABLE kind maps to the constant whose path is forest_venerable, not
            // venerable.
            case VENERABLE -> FOREST_VENERABLE;
            case GRIFFIN -> GRIFFIN;
            case NAGA -> NAGA;
            case BASILISK -> BASILISK;
            case ICE_DRAGON -> ICE_DRAGON;
            case SKELETON_DRAGON -> SKELETON_DRAGON;
            case BICORN -> BICORN;
            case FENRIR -> FENRIR;
            case ITZAMNA -> ITZAMNA;
            case HYDRA -> HYDRA;
            case SOUL_EATER -> SOUL_EATER;
        };
    }

    /**
     * Single-model mobs. Each uses main(path), so the location is the mod-namespaced path with the
     * layer main.
     */
    public static final ModelLayerLocation LIZARDMAN = main("lizardman");
    public static final ModelLayerLocation LIZARD_CHIEFTAIN = main("lizardman_chieftain");
    public static final ModelLayerLocation GOBLIN = main("goblin");
    /**
     * Gets its own location even though register gives it the same goblin builder as GOBLIN.
     */
    public static final ModelLayerLocation TROOP_GOBLIN = main("troop_goblin");
    public static final ModelLayerLocation OGRE = main("ogre");
    public static final ModelLayerLocation TROLL = main("troll");
    public static final ModelLayerLocation GORVAK = main("gorvak");
    public static final ModelLayerLocation INSECTOID = main("insectoid");
    public static final ModelLayerLocation FROST_GIANT = main("frost_giant");
    public static final ModelLayerLocation DOPPELGANGER = main("doppelganger");
    /**
     * These five player variants share a model path with a mob location above but use the layer
     * player. This keeps them distinct from the main-layer locations of the same path, for example
     * insectoid/main versus insectoid/player.
     */
    public static final ModelLayerLocation INSECTOID_PLAYER = new ModelLayerLocation(ZalvoRo.id("insectoid"), "player");
    public static final ModelLayerLocation DOPPELGANGER_PLAYER = new ModelLayerLocation(ZalvoRo.id("doppelganger"), "player");
    public static final ModelLayerLocation GOBLIN_PLAYER = new ModelLayerLocation(ZalvoRo.id("goblin"), "player");
    public static final ModelLayerLocation OGRE_PLAYER = new ModelLayerLocation(ZalvoRo.id("ogre"), "player");
    public static final ModelLayerLocation TROLL_PLAYER = new ModelLayerLocation(ZalvoRo.id("troll"), "player");
    /**
     * Unlike the player variants above, the undead and revenant player models get their own paths
     * with the default main layer.
     */
    public static final ModelLayerLocation UNDEAD_PLAYER = main("undead_player");
    public static final ModelLayerLocation REVENANT_PLAYER = main("revenant_player");
    public static final ModelLayerLocation GREAT_TOMB_LORD = main("great_tomb_lord");
    public static final ModelLayerLocation GEM_ELEMENTAL = main("gem_elemental");
    public static final ModelLayerLocation SAKTEAR = main("saktear");
    public static final ModelLayerLocation REFLECTANCE = main("reflectance");
    public static final ModelLayerLocation SAKAARS_ACTOR = main("sakaars_actor");
    public static final ModelLayerLocation ARCHANGEL_FLAME = main("archangel_flame");
    public static final ModelLayerLocation DOMINION_AUTHORITY = main("dominion_authority");
    public static final ModelLayerLocation DOOM_LORD = main("doom_lord");
    public static final ModelLayerLocation ELEMENTAL_SKULL = main("elemental_skull");
    public static final ModelLayerLocation DWARF = main("dwarf");
    public static final ModelLayerLocation SKELETON_WARRIOR = main("skeleton_warrior");
    public static final ModelLayerLocation REVENANT = main("revenant");
    public static final ModelLayerLocation IMP = main("imp");
    public static final ModelLayerLocation SHADOW_DEMON = main("shadow_demon");
    public static final ModelLayerLocation EVIL_LORD_WRATH = main("evil_lord_wrath");
    public static final ModelLayerLocation EVIL_LORD_GREED = main("evil_lord_greed");
    public static final ModelLayerLocation EVIL_LORD_ENVY = main("evil_lord_envy");
    public static final ModelLayerLocation PRINCE_OBSERVATION = main("prince_observation");
    public static final ModelLayerLocation OBSERVATION_SHIELD = main("observation_shield");
    public static final ModelLayerLocation DARK_YOUNG = main("dark_young");
    public static final ModelLayerLocation VICTIM_ANGEL = main("victim_angel");
    public static final ModelLayerLocation MINOR_VAMPIRE = main("minor_vampire");
    public static final ModelLayerLocation MUD_ELEMENTAL = main("mud_elemental");

    /**
     * The beast locations that beast() returns by kind. Each is also registered individually in
     * register.
     */
    public static final ModelLayerLocation FOREST_VENERABLE = main("forest_venerable");
    public static final ModelLayerLocation GRIFFIN = main("griffin");
    public static final ModelLayerLocation NAGA = main("naga");
    public static final ModelLayerLocation BASILISK = main("basilisk");
    public static final ModelLayerLocation ICE_DRAGON = main("ice_dragon");
    public static final ModelLayerLocation SKELETON_DRAGON = main("skeleton_dragon");
    public static final ModelLayerLocation BICORN = main("bicorn");
    public static final ModelLayerLocation FENRIR = main("fenrir");
    public static final ModelLayerLocation ITZAMNA = main("itzamna");
    public static final ModelLayerLocation HYDRA = main("hydra");
    public static final ModelLayerLocation SOUL_EATER = main("soul_eater");

    /**
     * A lone mob location with the default main layer.
     */
    public static final ModelLayerLocation VILLAGE_CHIEF = main("village_chief");

    /**
     * The claws get their own path and are registered separately from the talpian body.
     */
    public static final ModelLayerLocation TALPIAN = main("talpian");
    public static final ModelLayerLocation TALPIAN_CLAWS = main("talpian_claws");

    // Demi-human feature overlays.
    public static final ModelLayerLocation ELYTRIAN_ARMS = main("elytrian_arms");
    /**
     * Feature overlays, each on its own path with the main layer.
     */
    public static final ModelLayerLocation OPHIDIAN_TAIL = main("ophidian_tail");
    public static final ModelLayerLocation INSECTOID_TAIL = main("insectoid_tail");
    public static final ModelLayerLocation DRAGONOID_FEATURES = main("dragonoid_features");
    public static final ModelLayerLocation DRAGONOID_SCALES = main("dragonoid_scales");
    /**
     * Shares the dragonoid_scales path with the constant above and differs only in its layer name,
     * slim. register pairs the two with scales(false) and scales(true).
     */
    public static final ModelLayerLocation DRAGONOID_SCALES_SLIM = main("dragonoid_scales", "slim");
    public static final ModelLayerLocation VAMPIRE_FANGS = main("vampire_fangs");
    public static final ModelLayerLocation AUTOMATON_EYE = main("automaton_eye");
    public static final ModelLayerLocation ENTOMA_FEATURES = main("entoma_features");
    public static final ModelLayerLocation BROOD_SPIDER = main("brood_spider");
    /**
     * Registered with WerewolfModelDefs::features.
     */
    public static final ModelLayerLocation WEREWOLF_FEATURES = main("werewolf_features");

    /** The player-model racial features overlay. */
    public static final ModelLayerLocation RACIAL_FEATURES = main("racial_features");

    /**
     * Registered with RacialModelDefs::elfEars.
     */
    public static final ModelLayerLocation ELF_EARS = main("elf_ears");

    /**
     * Part layers that reuse a tribe's name as the path with a named layer, such as vermian/larva.
     * They do not collide with the tribe's own location, which TRIBES builds as
     * vermian_tribesman/main.
     */
    public static final ModelLayerLocation VERMIAN_LARVA = main("vermian", "larva");
    public static final ModelLayerLocation PTERIAN_WINGS = main("pterian", "wings");
    public static final ModelLayerLocation ORC_SNOUT = main("orc", "snout");
    public static final ModelLayerLocation FERRAT_TEETH = main("ferrat", "teeth");
    /**
     * Undead locations. The death-knight shield has its own path, separate from the body.
     */
    public static final ModelLayerLocation DEATH_KNIGHT = main("death_knight");
    public static final ModelLayerLocation DEATH_KNIGHT_SHIELD = main("death_knight_shield");
    public static final ModelLayerLocation LICH = main("lich");
    public static final ModelLayerLocation DEATH_WARRIOR = main("death_warrior");

    /**
     * Boss-style mobs, each registered with the createLayer of its own model class.
     */
    public static final ModelLayerLocation JACK_THE_RIPPER = main("jack_the_ripper");
    public static final ModelLayerLocation CORPSE_COLLECTOR = main("corpse_collector");
    public static final ModelLayerLocation HANZO = main("hanzo");
    /** The mod shield. */
    public static final ModelLayerLocation MOD_SHIELD = main("mod_shield");
    /** The spiked variant of the mod shield. */
    public static final ModelLayerLocation MOD_SHIELD_SPIKED = main("mod_shield", "spiked");

    /**
     * Curio gear locations. A plain and a slim or over variant share a path and differ only in
     * layer name.
     */
    public static final ModelLayerLocation CURIO_RING = main("curio_ring");
    public static final ModelLayerLocation CURIO_RING_SLIM = main("curio_ring", "slim");
    public static final ModelLayerLocation CURIO_AMULET = main("curio_amulet");
    public static final ModelLayerLocation CURIO_BRACELET = main("curio_bracelet");
    public static final ModelLayerLocation CURIO_BRACELET_SLIM = main("curio_bracelet", "slim");
    public static final ModelLayerLocation CURIO_NECKLACE = main("curio_necklace");
    public static final ModelLayerLocation CURIO_STAR = main("curio_star");
    public static final ModelLayerLocation CURIO_CIRCLET = main("curio_circlet");
    /**
     * The over layer is the second member of each circlet, visor, mask, cuirass, backpack and
     * cloak pair. register gives it the builder called with true, and the plain layer gets false.
     */
    public static final ModelLayerLocation CURIO_CIRCLET_OVER = main("curio_circlet", "over");
    public static final ModelLayerLocation CURIO_VISOR = main("curio_visor");
    public static final ModelLayerLocation CURIO_VISOR_OVER = main("curio_visor", "over");
    public static final ModelLayerLocation CURIO_MASK = main("curio_mask");
    public static final ModelLayerLocation CURIO_MASK_OVER = main("curio_mask", "over");
    public static final ModelLayerLocation CURIO_GAUNTLETS = main("curio_gauntlets");
    public static final ModelLayerLocation CURIO_GAUNTLETS_SLIM = main("curio_gauntlets", "slim");
    public static final ModelLayerLocation CURIO_SCALPEL_GLOVES = main("curio_scalpel_gloves");
    public static final ModelLayerLocation CURIO_SCALPEL_GLOVES_SLIM = main("curio_scalpel_gloves", "slim");
    public static final ModelLayerLocation CURIO_CUIRASS = main("curio_cuirass");
    public static final ModelLayerLocation CURIO_CUIRASS_OVER = main("curio_cuirass", "over");
    public static final ModelLayerLocation CURIO_BACKPACK = main("curio_backpack");
    public static final ModelLayerLocation CURIO_BACKPACK_OVER = main("curio_backpack", "over");

    /**
     * The cloak pair follows the same path and over-layer pattern as the other curios.
     */
    public static final ModelLayerLocation CURIO_CLOAK = main("curio_cloak");
    public static final ModelLayerLocation CURIO_CLOAK_OVER = main("curio_cloak", "over");

    // A layer location under the mod namespace; "main" is the default layer name.
    private static ModelLayerLocation main(String path) {
        // Uses the default layer name so that most single-model locations can be declared from a
        // path alone.
        return main(path, "main");
    }

    /**
     * The two-argument form backs every non-main layer, such as slim, over, larva or spiked.
     */
    private static ModelLayerLocation main(String path, String layer) {
        // The path goes through ZalvoRo.id, so every location here is under the mod's
        // namespace.
        return new ModelLayerLocation(ZalvoRo.id(path), layer);
    }

    /** The armour layer for a set and a {@link ArmorModelDefs.Fit fit}. */
    public static ModelLayerLocation armor(ArmorSet set, ArmorModelDefs.Fit fit) {
        // Any non-null set and fit return a location, because the static block filled every pair.
        // A null set throws NullPointerException through the chained get.
        return ARMOR.get(set).get(fit);
    }

    /** The rig each armour set is built on; several sets share one rig. */
    private static Supplier<LayerDefinition> armorDef(ArmorSet set, ArmorModelDefs.Fit fit) {
        // Several sets reuse one ArmorModelDefs rig while keeping their own layer locations.
        // Changing a shared builder such as facelessPlate, necromancer, shadow or oldLeather
        // therefore changes the model of every set that maps to it. The switch must list every
        // ArmorSet constant.
        return switch (set) {
            case ARCHMAGE -> () -> ArmorModelDefs.archmage(fit);
            case DARK_KNIGHT -> () -> ArmorModelDefs.darkKnight(fit);
            case HOLY -> () -> ArmorModelDefs.holy(fit);
            case SHADOW -> () -> ArmorModelDefs.shadow(fit);
            case LIZARD_SCALE -> () -> ArmorModelDefs.lizardScale(fit);
            case TRIBAL_BONE -> () -> ArmorModelDefs.tribalBone(fit);
            // Uses the same rig as TRIBAL_BONE.
            case LIGHT_BONE -> () -> ArmorModelDefs.tribalBone(fit);
            case WILD_WARRIOR -> () -> ArmorModelDefs.orcHorde(fit);
            case IJANIYA -> () -> ArmorModelDefs.shadow(fit);
            // One arm covers two constants. Both get the faceless plate rig under their own
            // locations.
            case GAGARAN_PLATE, LAKYUS -> () -> ArmorModelDefs.facelessPlate(fit);
            // Points a new-style set at an old-armour rig builder. That builder is also the one
            // behind the LEATHER old-armour kind.
            case BRAIN_LIGHT -> () -> ArmorModelDefs.oldLeather(fit);
            case SQUIRE -> () -> ArmorModelDefs.squire(fit);
            case PLATINUM -> () -> ArmorModelDefs.facelessPlate(fit);
            // Shares the deathWarrior rig with the DEATH_WARRIOR set lower down.
            case POWERED_SUIT -> () -> ArmorModelDefs.deathWarrior(fit);
            case ROYAL_GUARD -> () -> ArmorModelDefs.royalGuard(fit);
            case GOBLIN -> () -> ArmorModelDefs.goblin(fit);
            case NECROMANCER -> () -> ArmorModelDefs.necromancer(fit);
            case DEATH_KNIGHT -> () -> ArmorModelDefs.deathKnight(fit);
            case DWARVEN_PLATE -> () -> ArmorModelDefs.dwarvenPlate(fit);
            case DWARVEN_MINER -> () -> ArmorModelDefs.dwarvenMiner(fit);
            case FROST_DRAGON -> () -> ArmorModelDefs.frostDragon(fit);
            case DEATH_WARRIOR -> () -> ArmorModelDefs.deathWarrior(fit);
            case SCALE_MAIL -> () -> ArmorModelDefs.scaleMail(fit);
            case BULWARK_PLATE -> () -> ArmorModelDefs.bulwarkPlate(fit);
            case GAMBESON -> () -> ArmorModelDefs.gambeson(fit);
            case WARDING_ROBE -> () -> ArmorModelDefs.wardingRobe(fit);
            case FACELESS_PLATE -> () -> ArmorModelDefs.facelessPlate(fit);
            case ORC_HORDE -> () -> ArmorModelDefs.orcHorde(fit);
            case VERMIAN_NACRE -> () -> ArmorModelDefs.vermianNacre(fit);
            case SIMIAN_FUR -> () -> ArmorModelDefs.simianFur(fit);
            case FERRAT_QUILLPLATE -> () -> ArmorModelDefs.ferratQuillplate(fit);
            case PTERIAN_WIND -> () -> ArmorModelDefs.pterianWind(fit);
            case ELYTRIAN_GLYPH -> () -> ArmorModelDefs.elytrianGlyph(fit);
            case OPHIDIAN_HARNESS -> () -> ArmorModelDefs.ophidianHarness(fit);
            case GILDED_TROLL -> () -> ArmorModelDefs.gildedTroll(fit);
            case KHAJIIT -> () -> ArmorModelDefs.necromancer(fit);
            case CLEMENTINE -> () -> ArmorModelDefs.oldLeather(fit);
            case INSECTOID_CHITIN -> () -> ArmorModelDefs.elytrianGlyph(fit);
            case DRAGON_SCALE -> () -> ArmorModelDefs.lizardScale(fit);
            // Some sets take their rig from a dedicated defs class instead of ArmorModelDefs, here
            // BafolkArmorDefs.
            case BAFOLK_PLATE -> () -> BafolkArmorDefs.bafolk(fit);
            case UNDYING_ROBE, SYLPHIDE -> () -> ArmorModelDefs.necromancer(fit);
            case WORLD_WAR -> () -> ArmorModelDefs.facelessPlate(fit);
            case MATADOR, MONK_GARB -> () -> ArmorModelDefs.oldLeather(fit);
            case FELINE_ELEGANCE -> () -> ArmorModelDefs.scaleMail(fit);
            case RE_ESTIZE_SOLDIER -> () -> ArmorModelDefs.oldLeather(fit);
            case BAHARUTH_KNIGHT -> () -> ArmorModelDefs.royalGuard(fit);
            case RE_ESTIZE_NOBLE -> () -> ArmorModelDefs.necromancer(fit);
            case BAHARUTH_TOGA -> () -> ArmorModelDefs.wardingRobe(fit);
            case ARGLAND_GUARD -> () -> ArmorModelDefs.scaleMail(fit);
            case FLUDER_ROBE -> () -> ArmorModelDefs.archmage(fit);
            // Four sets share the faceless plate rig in one arm.
            case FOUR_KNIGHTS_PLATE, BLACK_SCRIPTURE_PLATE, WIND_GOD_PLATE, HOLY_PALADIN -> () -> ArmorModelDefs.facelessPlate(fit);
            // Like BAFOLK_PLATE, these four sets each use a builder from their own defs class.
            case ARCHANGEL -> () -> ArchangelArmorDefs.archangel(fit);
            case DOOM_LORD -> () -> DoomLordArmorDefs.doomLord(fit);
            case OBSERVATION -> () -> ObservationArmorDefs.observation(fit);
            case ELVEN -> () -> ElvenArmorDefs.elven(fit);
            case MYTHRIL, GUARDIAN -> () -> ArmorModelDefs.facelessPlate(fit);
            case MAID -> () -> ArmorModelDefs.necromancer(fit);
            case ARACHNE_SILK -> () -> ArmorModelDefs.shadow(fit);
            case CORPSE_BANDAGES -> () -> ArmorModelDefs.oldLeather(fit);
            case RIPPER_SUIT -> () -> ArmorModelDefs.shadow(fit);
            case SAMURAI -> () -> SamuraiArmorDefs.samurai(fit);
            // The last arm. Any ArmorSet constant added after it needs a case before the switch
            // will compile.
            case SHINOBI -> () -> ArmorModelDefs.shadow(fit);
        };
    }

    /**
     * Registers every layer definition of the mod. Called from the add-layers event.
     */
    public static void register(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // Registers one supplier for each (set, fit) pair, built by armorDef. It uses the same
        // armor() lookup that callers use, so the registered locations match the ones renderers
        // ask for.
        for (ArmorSet set : ArmorSet.values()) {
            for (ArmorModelDefs.Fit fit : ArmorModelDefs.Fit.values()) {
                event.registerLayerDefinition(armor(set, fit), armorDef(set, fit));
            }
        }
        // Each loop iteration has its own effectively final fit, so every lambda captures the fit
        // it was registered with.
        for (ArmorModelDefs.Fit fit : ArmorModelDefs.Fit.values()) {
            event.registerLayerDefinition(leggings(fit), () -> ArmorModelDefs.leggings(fit));
        }
        // Registers the old-armour rigs in the same way as the per-set armour, one supplier for
        // each (kind, fit) pair.
        for (OldArmorKind kind : OldArmorKind.values()) {
            for (ArmorModelDefs.Fit fit : ArmorModelDefs.Fit.values()) {
                event.registerLayerDefinition(oldArmor(kind, fit), oldArmorDef(kind, fit));
            }
        }
        // The baked mob-armour rigs, one per look and frame.
        for (MobArmorLook look : MobArmorLook.values()) {
            // Each supplier bakes the look's source rig for one frame when it is called. The
            // MobArmorRig.bake work is deferred until the definition is requested.
            for (MobArmorRig.Frame frame : MobArmorRig.Frame.values()) {
                event.registerLayerDefinition(mobArmor(look, frame),
                        () -> MobArmorRig.bake(MobArmorDefs.source(look), frame));
            }
        }
        // From here the fixed locations are registered one by one. A constant declared above but
        // missing here has no definition bound to it by this method.
        event.registerLayerDefinition(LIZARDMAN, LizardmanModelDefs::lizardman);
        event.registerLayerDefinition(LIZARD_CHIEFTAIN, LizardmanModelDefs::chieftain);
        event.registerLayerDefinition(GOBLIN, BruteModelDefs::goblin);
        event.registerLayerDefinition(TROOP_GOBLIN, BruteModelDefs::goblin);   // the squad shares the model set
        event.registerLayerDefinition(OGRE, BruteModelDefs::ogre);
        event.registerLayerDefinition(TROLL, BruteModelDefs::troll);
        event.registerLayerDefinition(GORVAK, BruteModelDefs::gorvak);
        // Some entries use a model class's static createLayer, and others use a builder from a
        // ModelDefs class. Both fit the Supplier<LayerDefinition> parameter as method references.
        event.registerLayerDefinition(INSECTOID, InsectoidModel::createLayer);
        event.registerLayerDefinition(FROST_GIANT, FrostGiantModelDefs::create);
        event.registerLayerDefinition(DOPPELGANGER, DoppelgangerModel::createLayer);
        // The player-variant locations are bound to player-specific builders, not to the mob
        // builders registered under the same path with the main layer.
        event.registerLayerDefinition(INSECTOID_PLAYER, InsectoidPlayerModel::createLayer);
        event.registerLayerDefinition(DOPPELGANGER_PLAYER, DoppelgangerPlayerModel::createLayer);
        event.registerLayerDefinition(GOBLIN_PLAYER, BrutePlayerDefs::goblin);
        event.registerLayerDefinition(OGRE_PLAYER, BrutePlayerDefs::ogre);
        event.registerLayerDefinition(TROLL_PLAYER, BrutePlayerDefs::troll);
        event.registerLayerDefinition(UNDEAD_PLAYER, UndeadPlayerModel::createLayer);
        event.registerLayerDefinition(REVENANT_PLAYER, RevenantPlayerModel::createLayer);
        event.registerLayerDefinition(GREAT_TOMB_LORD, GreatTombLordModel::createLayer);
        event.registerLayerDefinition(GEM_ELEMENTAL, GemElementalModel::createLayer);
        event.registerLayerDefinition(SAKTEAR, SaktearModel::createLayer);
        event.registerLayerDefinition(REFLECTANCE, ReflectanceModel::createLayer);
        event.registerLayerDefinition(SAKAARS_ACTOR, SakaarsActorModel::createLayer);
        event.registerLayerDefinition(ARCHANGEL_FLAME, ArchangelFlameModel::createLayer);
        event.registerLayerDefinition(DOMINION_AUTHORITY, DominionAuthorityModel::createLayer);
        event.registerLayerDefinition(DOOM_LORD, DoomLordModel::createLayer);
        event.registerLayerDefinition(ELEMENTAL_SKULL, ElementalSkullModel::createLayer);
        event.registerLayerDefinition(SKELETON_WARRIOR, UndeadModelDefs::skeletonWarrior);
        event.registerLayerDefinition(REVENANT, RevenantModelDefs::revenant);
        event.registerLayerDefinition(IMP, RacialModelDefs::imp);
        event.registerLayerDefinition(SHADOW_DEMON, ShadowDemonModelDefs::shadowDemon);
        event.registerLayerDefinition(EVIL_LORD_WRATH, EvilLordModelDefs::wrath);
        event.registerLayerDefinition(EVIL_LORD_GREED, EvilLordModelDefs::greed);
        event.registerLayerDefinition(EVIL_LORD_ENVY, EvilLordModelDefs::envy);
        event.registerLayerDefinition(PRINCE_OBSERVATION, CelestialModelDefs::prince);
        event.registerLayerDefinition(OBSERVATION_SHIELD, CelestialModelDefs::observationShield);
        event.registerLayerDefinition(DARK_YOUNG, DarkYoungModel::createLayer);
        event.registerLayerDefinition(VICTIM_ANGEL, VictimAngelModel::createLayer);
        event.registerLayerDefinition(MINOR_VAMPIRE, RacialModelDefs::minorVampire);
        // The beast locations that beast() hands out, each bound to its builder.
        event.registerLayerDefinition(FOREST_VENERABLE, BeastModelDefs::venerable);
        event.registerLayerDefinition(GRIFFIN, BeastModelDefs::griffin);
        event.registerLayerDefinition(NAGA, BeastModelDefs::naga);
        event.registerLayerDefinition(BASILISK, BasiliskModelDefs::basilisk);
        event.registerLayerDefinition(ICE_DRAGON, DragonModelDefs::iceDragon);
        event.registerLayerDefinition(SKELETON_DRAGON, DragonModelDefs::skeletonDragon);
        event.registerLayerDefinition(BICORN, MountModelDefs::bicorn);
        event.registerLayerDefinition(FENRIR, MountModelDefs::fenrir);
        event.registerLayerDefinition(ITZAMNA, MountModelDefs::itzamna);
        event.registerLayerDefinition(HYDRA, HydraModelDefs::hydra);
        event.registerLayerDefinition(SOUL_EATER, SoulEaterModelDefs::soulEater);
        event.registerLayerDefinition(VILLAGE_CHIEF, VillageChiefModelDefs::chief);
        event.registerLayerDefinition(TALPIAN, TalpianModelDefs::mob);
        event.registerLayerDefinition(ELYTRIAN_ARMS, DemiFeatureDefs::elytrianArms);
        event.registerLayerDefinition(OPHIDIAN_TAIL, DemiFeatureDefs::ophidianTail);
        event.registerLayerDefinition(INSECTOID_TAIL, DemiFeatureDefs::insectoidTail);
        event.registerLayerDefinition(DRAGONOID_FEATURES, DragonoidModelDefs::features);
        // The boolean picks the slim rig. The plain location gets false and the _SLIM location
        // gets true.
        event.registerLayerDefinition(DRAGONOID_SCALES, () -> DragonoidModelDefs.scales(false));
        event.registerLayerDefinition(DRAGONOID_SCALES_SLIM, () -> DragonoidModelDefs.scales(true));
        event.registerLayerDefinition(VAMPIRE_FANGS, DemiFeatureDefs::vampireFangs);
        event.registerLayerDefinition(AUTOMATON_EYE, DemiFeatureDefs::automatonEye);
        event.registerLayerDefinition(ENTOMA_FEATURES, ArachnoidModelDefs::entomaFeatures);
        event.registerLayerDefinition(BROOD_SPIDER, ArachnoidModelDefs::broodSpider);
        event.registerLayerDefinition(WEREWOLF_FEATURES, WerewolfModelDefs::features);
        // Binds each tribe's location to its builder through a switch that must name every Tribe
        // constant. The INSECTOID tribe reuses InsectoidPlayerModel::createLayer, the builder also
        // bound to INSECTOID_PLAYER, under its own insectoid_tribesman location.
        TRIBES.forEach((tribe, layer) -> event.registerLayerDefinition(layer, switch (tribe) {
            case ORC -> DemiHumanModelDefs::orc;
            case VERMIAN -> DemiHumanModelDefs::vermian;
            case SIMIAN -> DemiHumanModelDefs::simian;
            case FERRAT -> DemiHumanModelDefs::ferrat;
            case PTERIAN -> DemiHumanModelDefs::pterian;
            case ELYTRIAN -> DemiHumanModelDefs::elytrian;
            case OPHIDIAN -> DemiHumanModelDefs::ophidian;
            // The dragonoid tribesman comes from DragonoidModelDefs, not from DemiHumanModelDefs
            // like most other tribes.
            case DRAGONOID -> DragonoidModelDefs::tribesman;
            case BAFOLK -> DemiHumanModelDefs::bafolk;
            case ARACHNOID -> DemiHumanModelDefs::arachnoid;
            case INSECTOID -> InsectoidPlayerModel::createLayer;
        }));
        // The claws location gets its own builder, separate from TalpianModelDefs::mob used for
        // the body.
        event.registerLayerDefinition(TALPIAN_CLAWS, TalpianModelDefs::claws);
        event.registerLayerDefinition(RACIAL_FEATURES, RacialModelDefs::features);
        event.registerLayerDefinition(ELF_EARS, RacialModelDefs::elfEars);
        event.registerLayerDefinition(VERMIAN_LARVA, VermianModelDefs::larva);
        event.registerLayerDefinition(PTERIAN_WINGS, PterianModelDefs::wings);
        event.registerLayerDefinition(ORC_SNOUT, OrcModelDefs::snout);
        event.registerLayerDefinition(FERRAT_TEETH, FerratModelDefs::teeth);
        event.registerLayerDefinition(MUD_ELEMENTAL, RacialModelDefs::mudElemental);
        event.registerLayerDefinition(DWARF, DwarfModelDefs::dwarf);
        event.registerLayerDefinition(DEATH_KNIGHT, UndeadModelDefs::deathKnight);
        event.registerLayerDefinition(DEATH_KNIGHT_SHIELD, UndeadModelDefs::deathKnightShield);
        event.registerLayerDefinition(LICH, LichModelDefs::lich);
        event.registerLayerDefinition(DEATH_WARRIOR, UndeadModelDefs::deathWarrior);
        event.registerLayerDefinition(JACK_THE_RIPPER, JackTheRipperModel::createLayer);
        event.registerLayerDefinition(CORPSE_COLLECTOR, CorpseCollectorModel::createLayer);
        event.registerLayerDefinition(HANZO, HanzoModel::createLayer);
        // The plain and spiked shields share the mod_shield path and take separate builders.
        event.registerLayerDefinition(MOD_SHIELD, ShieldModelDefs::shield);
        event.registerLayerDefinition(MOD_SHIELD_SPIKED, ShieldModelDefs::shieldSpiked);
        // The curio pairs pass false for the plain location and true for the slim or over one.
        // This flag is the only difference between the two builders of a pair.
        event.registerLayerDefinition(CURIO_RING, () -> CurioModelDefs.ring(false));
        event.registerLayerDefinition(CURIO_RING_SLIM, () -> CurioModelDefs.ring(true));
        event.registerLayerDefinition(CURIO_AMULET, CurioModelDefs::amulet);
        event.registerLayerDefinition(CURIO_BRACELET, () -> CurioModelDefs.bracelet(false));
        event.registerLayerDefinition(CURIO_BRACELET_SLIM, () -> CurioModelDefs.bracelet(true));
        event.registerLayerDefinition(CURIO_NECKLACE, CurioModelDefs::necklace);
        event.registerLayerDefinition(CURIO_STAR, CurioModelDefs::star);
        event.registerLayerDefinition(CURIO_CIRCLET, () -> CurioModelDefs.circlet(false));
        event.registerLayerDefinition(CURIO_CIRCLET_OVER, () -> CurioModelDefs.circlet(true));
        // The visor, mask, gauntlets and cuirass pairs are built by ArcherGearModelDefs, not
        // CurioModelDefs.
        event.registerLayerDefinition(CURIO_VISOR, () -> ArcherGearModelDefs.visor(false));
        event.registerLayerDefinition(CURIO_VISOR_OVER, () -> ArcherGearModelDefs.visor(true));
        event.registerLayerDefinition(CURIO_MASK, () -> ArcherGearModelDefs.mask(false));
        event.registerLayerDefinition(CURIO_MASK_OVER, () -> ArcherGearModelDefs.mask(true));
        event.registerLayerDefinition(CURIO_GAUNTLETS, () -> ArcherGearModelDefs.gauntlets(false));
        event.registerLayerDefinition(CURIO_GAUNTLETS_SLIM, () -> ArcherGearModelDefs.gauntlets(true));
        event.registerLayerDefinition(CURIO_SCALPEL_GLOVES, () -> CurioModelDefs.scalpelGloves(false));
        event.registerLayerDefinition(CURIO_SCALPEL_GLOVES_SLIM, () -> CurioModelDefs.scalpelGloves(true));
        event.registerLayerDefinition(CURIO_CUIRASS, () -> ArcherGearModelDefs.cuirass(false));
        event.registerLayerDefinition(CURIO_CUIRASS_OVER, () -> ArcherGearModelDefs.cuirass(true));
        // The backpack pair is split around the cloak pair. Each location is still bound to its
        // own flag: false for plain and true for over.
        event.registerLayerDefinition(CURIO_BACKPACK, () -> BackpackModelDefs.backpack(false));
        event.registerLayerDefinition(CURIO_CLOAK, () -> CloakModelDefs.cloak(false));
        event.registerLayerDefinition(CURIO_CLOAK_OVER, () -> CloakModelDefs.cloak(true));
        // The over backpack is registered after the cloak pair, but each call names its own
        // location, so this pairing does not depend on the order.
        event.registerLayerDefinition(CURIO_BACKPACK_OVER, () -> BackpackModelDefs.backpack(true));
        // The spell projectile rig.
        event.registerLayerDefinition(SpellProjectileRenderer.LAYER,
                SpellProjectileRenderer::createLayer);
    }
}
