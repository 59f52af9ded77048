// Stand-in for Minecraft's LootTable (the game can't be had here): pools of weighted item entries read from a data pack's loot table, rolled as the game rolls them and passed through NeoForge's global loot modifiers, kept plain.
package net.minecraft.world.level.storage.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.neoforged.neoforge.common.loot.IGlobalLootModifier;

// Item entries with set_count, set_potion and enchant_randomly, and constant or uniform numbers; conditions are not read.
public class LootTable {
    public static final LootTable EMPTY = new LootTable(List.of());

    private final List<JsonObject> pools;
    private ResourceLocation lootTableId;

    private LootTable(List<JsonObject> pools) {
        this.pools = pools;
    }

    // The table a loot_table JSON file describes.
    public static LootTable fromJson(JsonObject json) {
        List<JsonObject> pools = new ArrayList<>();
        if (json.has("pools")) {
            for (JsonElement pool : json.getAsJsonArray("pools")) pools.add(pool.getAsJsonObject());
        }
        return new LootTable(pools);
    }

    // The id the table was loaded under, which the global loot modifiers are told.
    public void setLootTableId(ResourceLocation id) {
        this.lootTableId = id;
    }

    public ObjectArrayList<ItemStack> getRandomItems(LootParams params) {
        return getRandomItems(new LootContext.Builder(params).create(Optional.empty()));
    }

    // The pools' roll, then NeoForge's global loot modifiers in their order, with this table as the queried one.
    private ObjectArrayList<ItemStack> getRandomItems(LootContext context) {
        RandomSource random = context.getRandom();
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        for (JsonObject pool : pools) {
            List<JsonObject> entries = new ArrayList<>();
            int total = 0;
            for (JsonElement e : pool.getAsJsonArray("entries")) {
                entries.add(e.getAsJsonObject());
                total += weight(e.getAsJsonObject());
            }
            int rolls = number(pool.get("rolls"), random);
            for (int r = 0; r < rolls && total > 0; r++) {
                int pick = random.nextInt(total);
                for (JsonObject entry : entries) {
                    pick -= weight(entry);
                    if (pick < 0) {
                        ItemStack stack = item(entry, context);
                        if (!stack.isEmpty()) out.add(stack);
                        break;
                    }
                }
            }
        }
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier modifier : context.getLevel().getServer().getLootModifierManager().getAllLootMods()) {
            out = modifier.apply(out, context);
        }
        return out;
    }

    // Rolls the table (from the seed, else the level's random) into random empty slots of the container.
    public void fill(Container container, LootParams params, long seed) {
        LootContext context = new LootContext.Builder(params).withOptionalRandomSeed(seed).create(Optional.empty());
        RandomSource random = context.getRandom();
        List<Integer> free = new ArrayList<>();
        for (int i = 0; i < container.getContainerSize(); i++) {
            if (container.getItem(i).isEmpty()) free.add(i);
        }
        // Stacks go in whole here and extras are dropped once slots run out; the game also splits
        // stacks across empty slots and shuffles them.
        for (ItemStack stack : getRandomItems(context)) {
            if (free.isEmpty()) break;
            container.setItem(free.remove(random.nextInt(free.size())), stack);
        }
    }

    private static int weight(JsonObject entry) {
        return entry.has("weight") ? entry.get("weight").getAsInt() : 1;
    }

    // A plain number, {"type": "minecraft:constant", "value"} or {"type": "minecraft:uniform", "min", "max"} (both ends in).
    private static int number(JsonElement json, RandomSource random) {
        if (json.isJsonPrimitive()) return json.getAsInt();
        JsonObject o = json.getAsJsonObject();
        if (o.has("value")) return o.get("value").getAsInt();
        return random.nextIntBetweenInclusive(o.get("min").getAsInt(), o.get("max").getAsInt());
    }

    private static ItemStack item(JsonObject entry, LootContext context) {
        RandomSource random = context.getRandom();
        if (!entry.has("name")) return ItemStack.EMPTY;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString())));
        if (!entry.has("functions")) return stack;
        for (JsonElement f : entry.getAsJsonArray("functions")) {
            JsonObject function = f.getAsJsonObject();
            switch (function.get("function").getAsString()) {
                case "minecraft:set_count" -> stack.setCount(number(function.get("count"), random));
                case "minecraft:set_potion" -> {
                    Holder<Potion> potion = BuiltInRegistries.POTION.getHolder(ResourceLocation.parse(function.get("id").getAsString())).orElse(null);
                    if (potion != null) stack.set(DataComponents.POTION_CONTENTS, new PotionContents(potion));
                }
                case "minecraft:enchant_randomly" -> stack = enchantRandomly(stack, context);
                default -> {
                }
            }
        }
        return stack;
    }

    // One enchantment of the level's registry at a random level; a book becomes an enchanted book storing it.
    private static ItemStack enchantRandomly(ItemStack stack, LootContext context) {
        RandomSource random = context.getRandom();
        Registry<Enchantment> registry = context.getLevel().registryAccess().registryOrThrow(Registries.ENCHANTMENT);
        // Every enchantment is a candidate here; the game draws only from the function's options,
        // or enchantments the item supports.
        List<ResourceLocation> ids = new ArrayList<>(registry.keySet());
        if (ids.isEmpty()) return stack;
        Holder<Enchantment> enchantment = registry.getHolder(ids.get(random.nextInt(ids.size()))).orElseThrow();
        int level = random.nextIntBetweenInclusive(1, Math.max(1, enchantment.value().maxLevel()));
        if (!stack.is(Items.BOOK)) {
            stack.enchant(enchantment, level);
            return stack;
        }
        ItemStack book = new ItemStack(Items.ENCHANTED_BOOK, stack.getCount());
        ItemEnchantments.Mutable stored = new ItemEnchantments.Mutable(ItemEnchantments.EMPTY);
        stored.set(enchantment, level);
        book.set(DataComponents.STORED_ENCHANTMENTS, stored.toImmutable());
        return book;
    }
}
