/*
 * Builds, on the server, a lookup from each of the mod's items to the ways it can be obtained, and
 * from each entity to where it spawns. It reads loot table, loot modifier, biome and structure
 * JSON through the resource manager, along with recipes, shop offers, brewing and gear
 * definitions. build runs every pass into two sorted maps, with put filtering and merging item
 * sources, then flattens both maps into an NBT compound of string lists. Loot chances come from
 * walkTable and walkEntry, which recurse through pools, entries and referenced tables, multiplying
 * weight shares, roll counts and random-chance conditions. get caches the result per resource
 * manager instance, so a reload causes one rebuild on the next call.
 */
package com.zalvoro.guide;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalvoro.ZalvoRo;
import com.zalvoro.guild.GuildShop;
import com.zalvoro.item.ModBrewing;
import com.zalvoro.item.gear.ArmorSet;
import com.zalvoro.item.gear.WeaponDef;
import com.zalvoro.merchant.MerchantType;
import com.zalvoro.merchant.ShopOffers;
import com.zalvoro.registry.ModItems;

import java.io.Reader;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.neoforged.neoforge.common.world.BiomeModifier;
import net.neoforged.neoforge.common.world.BiomeModifiers;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.holdersets.AndHolderSet;

/**
 * Index croisé du livre-guide : depuis un objet, d'où il tombe, et depuis une
 * entité, où elle apparaît. Calculé au serveur par relecture des données jeu
 * (tables de butin, recettes, offres marchand, modificateurs de butin et de
 * biome, worldgen), puis mis en cache tant que le gestionnaire de ressources
 * ne change pas.
 *
 * Layout : {@code items}    = { id item : [ source ] }
 *          {@code spawns}   = { id entité : [ où ] }
 * Sources d'objets : {@code L|<entité>} butin de mort, {@code C|<table>}
 * coffre de structure, {@code R|<type de recette>} fabrication,
 * {@code S|<profil>} achat marchand, {@code G} boutique de guilde,
 * {@code W} équipement porté par les mobs, {@code B} alambic,
 * {@code X} modificateur de butin sans table précise.
 * Emplacements de spawn : liste de biomes, tag "#ns:tag", biome "ns:biome",
 * structure "@ns:structure".
 */
public final class GuideIndex {
    /**
     * Static-only holder; it is never instantiated.
     */
    private GuideIndex() {}

    /**
     * Identity of the resource manager the cache was built from, held weakly so this field alone
     * does not keep a replaced manager alive; it starts empty, so the first get always builds.
     */
    private static WeakReference<ResourceManager> builtFor = new WeakReference<>(null);
    /**
     * Last built index, shared by every caller of get and replaced as a whole on rebuild.
     */
    private static CompoundTag cache;

    /**
     * Synchronized so that concurrent first calls build only once and never see cache and builtFor
     * out of step; callers receive the cached tag object itself, not a copy.
     */
    public static synchronized CompoundTag get(MinecraftServer server) {
        ResourceManager rm = server.getResourceManager();
        // Un reload remplace le gestionnaire : on reconstruit alors
        if (cache == null || builtFor.get() != rm) {
            // builtFor is updated only after build returns, so if build throws, the next call
            // simply tries again.
            cache = build(server);
            builtFor = new WeakReference<>(rm);
        }
        return cache;
    }

    /** Pourcentage compacté selon sa grandeur (entier, un ou deux décimales). */
    private static String pct(double chance) {
        // Capped at 100 percent, then rounded more finely as it shrinks: 0.5 gives "50", 0.0345
        // gives p 3.45 and "3.5", and 0.00004 gives p 0.004, which rounds to 0 and is raised to
        // "0.01" so a possible drop never reads as zero.
        double p = Math.min(100.0, chance * 100.0);
        // Math.round returns a long here, so values of ten and above print without a decimal
        // point, while the lower branches print doubles such as "2.0".
        if (p >= 10) return String.valueOf(Math.round(p));
        if (p >= 1) return String.valueOf(Math.round(p * 10) / 10.0);
        return String.valueOf(Math.max(0.01, Math.round(p * 100) / 100.0));
    }

    private static CompoundTag build(MinecraftServer server) {
        // The outer maps are TreeMaps, so ids come out sorted; each item's source map is a
        // LinkedHashMap, so its sources keep the order in which the passes below add them.
        Map<String, Map<String, Double>> items = new TreeMap<>();
        Map<String, Set<String>> spawns = new TreeMap<>();
        ResourceManager rm = server.getResourceManager();

        // Each pass has its own try, so a failure in one data source only drops that source and
        // the remaining passes still run.
        try { lootTables(rm, items); } catch (Exception e) { ZalvoRo.LOGGER.warn("Livre-guide : tables de butin illisibles", e); }
        try { lootModifiers(rm, items); } catch (Exception e) { ZalvoRo.LOGGER.warn("Livre-guide : modificateurs de butin illisibles", e); }

        try {
            // Every recipe with a non-empty result adds one source keyed by its type's path: a
            // type registered as minecraft:smelting gives "R|smelting", and an unregistered type
            // falls back to "R|crafting".
            for (RecipeHolder<?> h : server.getRecipeManager().getRecipes()) {
                ItemStack out = h.value().getResultItem(server.registryAccess());
                if (out.isEmpty()) continue;
                ResourceLocation type = BuiltInRegistries.RECIPE_TYPE.getKey(h.value().getType());
                put(items, out.getItem(), "R|" + (type == null ? "crafting" : type.getPath()), 1.0);
            }
        } catch (Exception e) { ZalvoRo.LOGGER.warn("Livre-guide : recettes illisibles", e); }

        // Potions obtenues à l'alambic
        for (Item item : BuiltInRegistries.ITEM) {
            // Scans the whole item registry; put discards anything outside the mod's namespace.
            if (ModBrewing.brewed(item)) put(items, item, "B", 1.0);
        }

        try {
            // Offers are materialized with create() only to learn their item, and the merchant
            // profile's id becomes the source suffix.
            for (MerchantType type : MerchantType.values())
                for (ShopOffers.Offer o : ShopOffers.get(type))
                    put(items, o.create().getItem(), "S|" + type.id, 1.0);
            // Boutique de guilde
            for (ShopOffers.Offer o : GuildShop.offers())
                put(items, o.create().getItem(), "G", 1.0);
        } catch (Exception e) { ZalvoRo.LOGGER.warn("Livre-guide : boutiques illisibles", e); }

        // Équipement porté par les mobs
        mobGear(items);

        // Spawn locations come from two places: registered biome modifiers, which are already
        // decoded, and raw worldgen JSON.
        try { biomeModifiers(server, spawns); } catch (Exception e) { ZalvoRo.LOGGER.warn("Livre-guide : modificateurs de biome illisibles", e); }
        try { worldgenSpawns(rm, spawns); } catch (Exception e) { ZalvoRo.LOGGER.warn("Livre-guide : apparitions des structures illisibles", e); }

        CompoundTag tag = new CompoundTag();
        CompoundTag itemsTag = new CompoundTag();
        // Flattens to NBT: each item id maps to a list of strings, and only probabilistic sources
        // carry a chance.
        items.forEach((id, src) -> {
            ListTag list = new ListTag();
            src.forEach((key, chance) -> {
                // L, C and X keys get a percentage appended, so "L|ns:zombie" at 0.5 becomes
                // "L|ns:zombie|50"; recipe, shop, guild, gear and brewing keys were stored at 1.0
                // and are written bare.
                boolean percent = key.startsWith("L|") || key.startsWith("C|") || key.startsWith("X");
                list.add(StringTag.valueOf(percent ? key + "|" + pct(chance) : key));
            });
            itemsTag.put(id, list);
        });
        tag.put("items", itemsTag);
        CompoundTag spawnsTag = new CompoundTag();
        spawns.forEach((id, where) -> {
            ListTag list = new ListTag();
            for (String w : where) list.add(StringTag.valueOf(w));
            spawnsTag.put(id, list);
        });
        tag.put("spawns", spawnsTag);
        // Integer marker stored under "v" next to the two maps.
        tag.putInt("v", 1);
        return tag;
    }

    /**
     * Central filter and merge for item sources. When the same item and key arrive twice, for
     * example from two pools or from a table and a modifier, the higher chance is kept rather than
     * summed, so 0.2 followed by 0.6 stores 0.6.
     */
    private static void put(Map<String, Map<String, Double>> items, Item item, String key, double chance) {
        ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
        if (!"zalvoro".equals(id.getNamespace())) return; // seuls nos objets nous regardent
        items.computeIfAbsent(id.toString(), k -> new LinkedHashMap<>()).merge(key, chance, Math::max);
    }

    // --- Tables de butin ------------------------------------------------------------------

    private static void lootTables(ResourceManager rm, Map<String, Map<String, Double>> items) throws Exception {
        // Works in two passes: every table is first parsed into a map keyed "namespace:path", so
        // loot_table entries can later resolve references to any table, including tables that are
        // never indexed directly.
        Map<String, JsonObject> tables = new HashMap<>();
        for (Map.Entry<ResourceLocation, Resource> e : rm.listResources("loot_table", p -> p.getPath().endsWith(".json")).entrySet()) {
            ResourceLocation loc = e.getKey();
            // Strips the "loot_table/" folder and the ".json" extension, so
            // loot_table/entities/zombie.json becomes entities/zombie.
            String path = loc.getPath().substring("loot_table/".length(), loc.getPath().length() - ".json".length());
            try (Reader r = e.getValue().openAsReader()) {
                JsonElement j = JsonParser.parseReader(r);
                if (j.isJsonObject()) tables.put(loc.getNamespace() + ":" + path, j.getAsJsonObject());
            } catch (Exception ignored) { /* une table éclopée ne bloque pas l'index entier */ }
        }
        for (Map.Entry<String, JsonObject> e : tables.entrySet()) {
            String id = e.getKey();
            String path = id.substring(id.indexOf(':') + 1);
            String key;
            // Only entity and chest tables become sources: "ns:entities/zombie" yields
            // "L|ns:zombie", while a chest table keeps its full id as "C|ns:chests/...". Other
            // tables, such as block tables, are reached only through references.
            if (path.startsWith("entities/")) {
                key = "L|" + id.substring(0, id.indexOf(':')) + ":" + path.substring("entities/".length());
            } else if (path.startsWith("chests/")) {
                key = "C|" + id;
            } else {
                continue;
            }
            // found is fresh for each table, so an item reached through several pools or nested
            // tables keeps its best chance within this table before put merges across tables.
            Map<Item, Double> found = new HashMap<>();
            walkTable(e.getValue(), 1.0, tables, found, 0);
            found.forEach((item, chance) -> put(items, item, key, chance));
        }
    }

    /** Estime pour chaque objet sa chance de sortir de la table : poids de l'entrée
     *  dans son pool, nombre de tirages et conditions aléatoires. Les tables
     *  imbriquées sont suivies jusqu'à une profondeur de 4. */
    private static void walkTable(JsonObject table, double factor, Map<String, JsonObject> tables,
                                  Map<Item, Double> out, int depth) {
        // Depth is 0 for the root and grows by one per referenced table, so the root plus four
        // nested levels are walked and anything deeper is dropped.
        if (depth > 4 || !table.has("pools")) return;
        for (JsonElement pe : table.getAsJsonArray("pools")) {
            if (!pe.isJsonObject()) continue;
            JsonObject pool = pe.getAsJsonObject();
            // Rolls may be a constant or a range; a range {min 0, max 1} averages to 0.5.
            double rolls = number(pool.get("rolls"), 1.0);
            if (!pool.has("entries")) continue;
            JsonArray entries = pool.getAsJsonArray("entries");
            // A missing weight counts as 1, matching the default for vanilla loot entries.
            double total = 0;
            for (JsonElement en : entries)
                total += en.isJsonObject() && en.getAsJsonObject().has("weight")
                        ? en.getAsJsonObject().get("weight").getAsDouble() : 1.0;
            for (JsonElement en : entries) {
                if (!en.isJsonObject()) continue;
                JsonObject entry = en.getAsJsonObject();
                double w = entry.has("weight") ? entry.get("weight").getAsDouble() : 1.0;
                // Each entry's share of one roll: weights 3 and 1 give 0.75 and 0.25.
                double each = total > 0 ? w / total : 1;
                // With more than one roll, this is the chance of at least one hit: for two rolls,
                // 1 - 0.25^2 = 0.9375 and 1 - 0.75^2 = 0.4375. At one roll or fewer the share is
                // scaled by the roll count, so 0.5 rolls halve it and zero or negative rolls give
                // 0.
                double p = rolls > 1 ? 1 - Math.pow(1 - each, rolls) : each * Math.max(0, rolls);
                // The pool's conditions and the inherited factor multiply in, with the roll
                // probability capped at 1 first.
                walkEntry(entry, factor * conditions(pool) * Math.min(1.0, p), tables, out, depth);
            }
        }
    }

    /**
     * Applies the entry's own random-chance conditions, then dispatches on its type. Item entries
     * record the chance, table references recurse into walkTable one level deeper, and composite
     * entries pass the same chance to each child at the same depth. Any other or missing type adds
     * nothing.
     */
    private static void walkEntry(JsonObject entry, double chance, Map<String, JsonObject> tables,
                                  Map<Item, Double> out, int depth) {
        chance *= conditions(entry);
        String type = entry.has("type") ? entry.get("type").getAsString() : "";
        switch (type) {
            case "minecraft:item", "item" -> {
                if (!entry.has("name")) return;
                ResourceLocation id = ResourceLocation.tryParse(entry.get("name").getAsString());
                Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                // Merging with max keeps the best path to an item, not the sum of all paths;
                // unknown ids and entries that cannot drop are skipped.
                if (item != null && entryCanDrop(entry)) out.merge(item, chance, Math::max);
            }
            case "minecraft:loot_table", "loot_table" -> {
                // The reference is read from "value" or, failing that, "name"; a string is looked
                // up among the parsed tables, and an inline object is walked directly.
                JsonElement v = entry.has("value") ? entry.get("value") : entry.get("name");
                if (v == null) return;
                if (v.isJsonPrimitive()) {
                    JsonObject ref = tables.get(v.getAsString());
                    if (ref != null) walkTable(ref, chance, tables, out, depth + 1);
                } else if (v.isJsonObject()) {
                    walkTable(v.getAsJsonObject(), chance, tables, out, depth + 1);
                }
            }
            case "minecraft:alternatives", "minecraft:group", "minecraft:sequence" -> {
                if (!entry.has("children")) return;
                // Each child receives the full inherited chance, whatever kind of composite this
                // is.
                for (JsonElement c : entry.getAsJsonArray("children"))
                    if (c.isJsonObject()) walkEntry(c.getAsJsonObject(), chance, tables, out, depth);
            }
            default -> { /* autres types (dynamic, tag) ignorés */ }
        }
    }

    /** Une entrée dont set_count vaut 0 (ou dont le max est ≤ 0) ne fait rien tomber. */
    private static boolean entryCanDrop(JsonObject entry) {
        // An entry with no functions is assumed to drop.
        if (!entry.has("functions")) return true;
        for (JsonElement f : entry.getAsJsonArray("functions")) {
            if (!f.isJsonObject()) continue;
            JsonObject fn = f.getAsJsonObject();
            String name = fn.has("function") ? fn.get("function").getAsString() : "";
            // Matched by suffix, so both namespaced and bare function names count. A constant
            // count such as 0 blocks the drop; a range blocks it only when its max is a number ≤
            // 0, so {min 0, max 0} blocks while {min 0, max 2} still drops.
            if (name.endsWith("set_count") && fn.has("count")) {
                JsonElement c = fn.get("count");
                if (c.isJsonPrimitive() && c.getAsDouble() <= 0) return false;
                if (c.isJsonObject() && c.getAsJsonObject().has("max")
                        && c.getAsJsonObject().get("max").isJsonPrimitive()
                        && c.getAsJsonObject().get("max").getAsDouble() <= 0) return false;
            }
        }
        return true;
    }

    /**
     * Product of the random-chance conditions on the object, where any other condition counts as
     * 1; two random_chance conditions of 0.5 and 0.2 give 0.1.
     */
    private static double conditions(JsonObject o) {
        if (!o.has("conditions")) return 1.0;
        double c = 1.0;
        for (JsonElement ce : o.getAsJsonArray("conditions")) {
            if (!ce.isJsonObject()) continue;
            JsonObject cond = ce.getAsJsonObject();
            String name = cond.has("condition") ? cond.get("condition").getAsString() : "";
            // For the enchanted-bonus form the unenchanted chance is used; the suffix checks
            // cannot overlap because neither longer name ends in "random_chance".
            if (name.endsWith("random_chance") && cond.has("chance")) c *= number(cond.get("chance"), 1.0);
            else if (name.endsWith("random_chance_with_enchanted_bonus") && cond.has("unenchanted_chance"))
                c *= number(cond.get("unenchanted_chance"), 1.0);
            else if (name.endsWith("random_chance_with_looting") && cond.has("chance"))
                c *= number(cond.get("chance"), 1.0);
        }
        return c;
    }

    /** Nombre JSON sous ses formes : simple, {value}, {min,max} (moyenné), sinon défaut. */
    private static double number(JsonElement e, double fallback) {
        if (e == null) return fallback;
        // {min 1, max 3} yields 2; an object with neither form, such as one holding other keys,
        // yields the fallback.
        if (e.isJsonPrimitive()) return e.getAsDouble();
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("value") && o.get("value").isJsonPrimitive()) return o.get("value").getAsDouble();
            if (o.has("min") && o.has("max")
                    && o.get("min").isJsonPrimitive() && o.get("max").isJsonPrimitive())
                return (o.get("min").getAsDouble() + o.get("max").getAsDouble()) / 2;
        }
        return fallback;
    }

    /**
     * Reads only the mod's own loot modifiers whose type ends in chest_extras and that have
     * entries. Unlike lootTables, a read or parse error is not caught per file and reaches the
     * catch in build.
     */
    private static void lootModifiers(ResourceManager rm, Map<String, Map<String, Double>> items) throws Exception {
        for (Map.Entry<ResourceLocation, Resource> e : rm.listResources("loot_modifiers", p -> p.getPath().endsWith(".json")).entrySet()) {
            if (!"zalvoro".equals(e.getKey().getNamespace())) continue;
            JsonObject j;
            try (Reader r = e.getValue().openAsReader()) {
                JsonElement el = JsonParser.parseReader(r);
                if (!el.isJsonObject()) continue;
                j = el.getAsJsonObject();
            }
            if (!j.has("type") || !j.get("type").getAsString().endsWith("chest_extras") || !j.has("entries")) continue;
            // A missing chance means the modifier always applies.
            double chance = j.has("chance") ? j.get("chance").getAsDouble() : 1.0;
            // loot_table_id peut être imbriqué dans et/or
            Set<String> tables = new LinkedHashSet<>();
            // Target tables come from its conditions; if none name a table, its items are filed
            // under bare "X".
            collectTableIds(j.get("conditions"), tables);
            JsonArray entries = j.getAsJsonArray("entries");
            double total = 0;
            for (JsonElement en : entries)
                total += en.getAsJsonObject().has("weight")
                        ? en.getAsJsonObject().get("weight").getAsDouble() : 1.0;
            for (JsonElement en : entries) {
                JsonObject entry = en.getAsJsonObject();
                if (!entry.has("item")) continue;
                ResourceLocation id = ResourceLocation.tryParse(entry.get("item").getAsString());
                Item item = id == null ? null : BuiltInRegistries.ITEM.getOptional(id).orElse(null);
                if (item == null) continue;
                double w = entry.has("weight") ? entry.get("weight").getAsDouble() : 1.0;
                // Modifier chance times weight share: a chance of 0.2 with weights 1 and 3 gives
                // 0.05 and 0.15.
                double p = chance * (total > 0 ? w / total : 1);
                // The same chance is recorded under every named chest table and merges by max with
                // whatever the table itself gives.
                if (tables.isEmpty()) put(items, item, "X", p);
                else for (String t : tables) put(items, item, "C|" + t, p);
            }
        }
    }

    /** loot_table_id quelle que soit la profondeur dans and/or. */
    private static void collectTableIds(JsonElement e, Set<String> out) {
        // Walks arrays and objects at any depth, so a loot_table_id inside nested and/or
        // conditions is found; a primitive under that key is recorded and not descended into, and
        // the set drops duplicates.
        if (e == null) return;
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectTableIds(c, out);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                if (m.getKey().equals("loot_table_id") && m.getValue().isJsonPrimitive())
                    out.add(m.getValue().getAsString());
                else collectTableIds(m.getValue(), out);
            }
        }
    }

    // --- Mobs & structures ----------------------------------------------------------------

    /** Armures et armes de mêlée que les mobs peuvent porter, donc lâcher : tout sauf
     *  les pièces réservées (butin, fabrication, guilde, tribales, boss, légendaires). */
    private static void mobGear(Map<String, Map<String, Double>> items) {
        // A set counts unless it is flagged loot-only, craft-only, guild-only or tribal; each of
        // its four armor slots that has an item gets source "W".
        for (ArmorSet s : ArmorSet.values()) {
            if (s.lootOnly() || s.craftOnly() || s.guildOnly() || s.tribal()) continue;
            for (EquipmentSlot slot : new EquipmentSlot[]{EquipmentSlot.HEAD,
                    EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
                Item piece = ModItems.armor(s, slot);
                if (piece != null) put(items, piece, "W", 1.0);
            }
        }
        // Armes : les armes hors-économie (bossDrop/craftOnly/legendary/guildOnly) sont exclues
        for (WeaponDef w : WeaponDef.values())
            if (w.melee() && !w.bossDrop() && !w.craftOnly() && !w.legendary() && !w.guildOnly())
                put(items, ModItems.weapon(w), "W", 1.0);
    }

    private static void biomeModifiers(MinecraftServer server, Map<String, Set<String>> spawns) {
        // Throws if the registry is absent, which build catches. Only AddSpawnsBiomeModifier
        // entries contribute, and each listed entity gets that modifier's biome label; entity ids
        // are not filtered by namespace here, and the set keeps one copy of a label seen in
        // several modifiers.
        Registry<BiomeModifier> registry = server.registryAccess().registryOrThrow(NeoForgeRegistries.Keys.BIOME_MODIFIERS);
        for (BiomeModifier mod : registry) {
            if (mod instanceof BiomeModifiers.AddSpawnsBiomeModifier add) {
                String where = describe(add.biomes());
                for (MobSpawnSettings.SpawnerData s : add.spawners())
                    spawns.computeIfAbsent(BuiltInRegistries.ENTITY_TYPE.getKey(s.type).toString(),
                            k -> new LinkedHashSet<>()).add(where);
            }
        }
    }

    /** Étiquette lisible d'un ensemble de biomes : pour une intersection, celle de son
     *  premier composant ; sinon le tag, ou la liste des biomes séparés par des virgules. */
    private static String describe(HolderSet<Biome> biomes) {
        // An intersection is labelled by its first component only, recursing through nested
        // intersections.
        if (biomes instanceof AndHolderSet<Biome> and && !and.getComponents().isEmpty())
            return describe(and.getComponents().get(0));
        // A named tag set has a key and yields "#ns:tag".
        Optional<TagKey<Biome>> tag = biomes.unwrapKey();
        if (tag.isPresent()) return "#" + tag.get().location();
        StringBuilder sb = new StringBuilder();
        // A direct list joins its biome ids with commas, skipping holders without a key, so an
        // empty or keyless set yields an empty string.
        for (Holder<Biome> h : biomes) {
            Optional<ResourceKey<Biome>> key = h.unwrapKey();
            if (key.isEmpty()) continue;
            if (sb.length() > 0) sb.append(',');
            sb.append(key.get().location());
        }
        return sb.toString();
    }

    /** Mobs nommés dans les spawners de nos biomes et les spawn_overrides de nos structures. */
    private static void worldgenSpawns(ResourceManager rm, Map<String, Set<String>> spawns) throws Exception {
        // Both loops read only the mod's own biome and structure files, labelling biomes
        // "ns:biome" and structures "@ns:structure". An unreadable file is not caught here and
        // ends the rest of the scan through build's catch.
        for (Map.Entry<ResourceLocation, Resource> e : rm.listResources("worldgen/biome", p -> p.getPath().endsWith(".json")).entrySet()) {
            if (!"zalvoro".equals(e.getKey().getNamespace())) continue;
            String biome = e.getKey().getNamespace() + ":" + name(e.getKey(), "worldgen/biome/");
            try (Reader r = e.getValue().openAsReader()) {
                JsonElement j = JsonParser.parseReader(r);
                if (j.isJsonObject() && j.getAsJsonObject().has("spawners"))
                    collectTypes(j.getAsJsonObject().get("spawners"), spawns, biome);
            }
        }
        for (Map.Entry<ResourceLocation, Resource> e : rm.listResources("worldgen/structure", p -> p.getPath().endsWith(".json")).entrySet()) {
            if (!"zalvoro".equals(e.getKey().getNamespace())) continue;
            String structure = "@" + e.getKey().getNamespace() + ":" + name(e.getKey(), "worldgen/structure/");
            try (Reader r = e.getValue().openAsReader()) {
                JsonElement j = JsonParser.parseReader(r);
                if (j.isJsonObject() && j.getAsJsonObject().has("spawn_overrides"))
                    collectTypes(j.getAsJsonObject().get("spawn_overrides"), spawns, structure);
            }
        }
    }

    private static String name(ResourceLocation loc, String prefix) {
        // Strips the folder prefix and ".json", so worldgen/structure/camp.json with prefix
        // worldgen/structure/ gives camp; the prefix must match the listed folder or substring
        // cuts the wrong part.
        return loc.getPath().substring(prefix.length(), loc.getPath().length() - ".json".length());
    }

    /**
     * Recursive walk that accepts arrays and nested objects of any shape, so both the spawners
     * layout and the spawn_overrides layout are covered.
     */
    private static void collectTypes(JsonElement e, Map<String, Set<String>> spawns, String where) {
        if (e == null) return;
        if (e.isJsonArray()) {
            for (JsonElement c : e.getAsJsonArray()) collectTypes(c, spawns, where);
        } else if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                // Seules les clés « type » désignant une entité connue comptent comme
                // apparition ; les autres champs sont parcourus récursivement
                ResourceLocation type = m.getKey().equals("type") && m.getValue().isJsonPrimitive()
                        ? ResourceLocation.tryParse(m.getValue().getAsString()) : null;
                if (type != null && type.getPath().length() > 0
                        && BuiltInRegistries.ENTITY_TYPE.containsKey(type)) {
                    // The key stored is the string as written in the JSON, so a bare "zombie" is
                    // kept without a namespace even though tryParse resolved it for the registry
                    // check.
                    spawns.computeIfAbsent(m.getValue().getAsString(), k -> new LinkedHashSet<>()).add(where);
                } else {
                    collectTypes(m.getValue(), spawns, where);
                }
            }
        }
    }

}
