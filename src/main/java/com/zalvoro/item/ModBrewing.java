/*
 * Registers the mod's custom brewing recipes with NeoForge's potion builder when the
 * brewing-registration event fires. Each recipe goes through add(), which builds the recipe, hands
 * it to the builder, adds the output item to BREWED and appends the recipe to RECIPES. brewed()
 * answers lookups from BREWED, and recipes() turns RECIPES into display stacks. RECIPES is cleared
 * at the start of each registration, while BREWED is only ever added to.
 */
package com.zalvoro.item;

import com.zalvoro.registry.ModItems;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.common.brewing.BrewingRecipe;
import net.neoforged.neoforge.common.crafting.CompoundIngredient;
import net.neoforged.neoforge.common.crafting.DataComponentIngredient;
import net.neoforged.neoforge.event.brewing.RegisterBrewingRecipesEvent;

/**
 * All brewing recipes, registered against NeoForge's potion builder (RegisterBrewingRecipesEvent).
 */
public final class ModBrewing {
    private ModBrewing() {}

    /**
     * The set of potion items that have a brewing recipe.
     */
    private static final java.util.Set<Item> BREWED = new java.util.HashSet<>();

    public static boolean brewed(Item item) {
        // The lookup is by Item identity, so it ignores a stack's count and components.
        return BREWED.contains(item);
    }

    /** A registered recipe in display form: representative input + ingredient stacks and the output. */
    public record Shown(ItemStack input, ItemStack ingredient, ItemStack output) {}

    /** Rebuilt on each registration; backs {@link #recipes()}. */
    private static final java.util.List<BrewingRecipe> RECIPES = new java.util.ArrayList<>();

    /** All custom brewing recipes as displayable (input, ingredient, output) stacks. */
    public static java.util.List<Shown> recipes() {
        java.util.List<Shown> out = new java.util.ArrayList<>();
        // Input and ingredient are each shown by their first matching stack. The output is copied
        // so that callers cannot change the stack held by the registered recipe.
        for (BrewingRecipe r : RECIPES) out.add(new Shown(first(r.getInput()), first(r.getIngredient()), r.getOutput().copy()));
        // The result is a new snapshot wrapped as unmodifiable, so a later registration does not
        // change a list that was already returned.
        return java.util.Collections.unmodifiableList(out);
    }

    private static ItemStack first(Ingredient ingredient) {
        ItemStack[] stacks = ingredient.getItems();
        // An ingredient that matches nothing shows as ItemStack.EMPTY rather than failing on index
        // 0.
        return stacks.length == 0 ? ItemStack.EMPTY : stacks[0].copy();
    }

    @SafeVarargs
    private static Ingredient potion(net.minecraft.core.Holder<Potion>... potions) {
        Ingredient[] parts = new Ingredient[potions.length];
        // Each holder becomes an ingredient that matches a plain Items.POTION whose potion
        // contents hold that potion, so splash and lingering potions never match.
        for (int i = 0; i < potions.length; i++)
            parts[i] = DataComponentIngredient.of(false, DataComponents.POTION_CONTENTS,
                    new PotionContents(potions[i]), Items.POTION);
        // A single potion is used as is. Several potions are combined so that any one of them
        // matches; for example, the three strength variants become one compound of three parts.
        return parts.length == 1 ? parts[0] : CompoundIngredient.of(parts);
    }

    private static Ingredient item(net.minecraft.world.level.ItemLike item) {
        return Ingredient.of(item);
    }

    private static void add(PotionBrewing.Builder b, Ingredient input, Ingredient ingredient,
                            net.minecraft.world.level.ItemLike output) {
        // The output is always a one-count stack of the item, with no extra components.
        BrewingRecipe recipe = new BrewingRecipe(input, ingredient, new ItemStack(output));
        b.addRecipe(recipe);
        // The output is recorded only after the builder has accepted the recipe. BREWED is a set,
        // so two recipes with the same output, such as the two mana potion recipes, leave one
        // entry.
        BREWED.add(output.asItem());
        RECIPES.add(recipe);
    }

    @SubscribeEvent
    public static void onRegister(RegisterBrewingRecipesEvent event) {
        PotionBrewing.Builder b = event.getBuilder();
        // Clearing RECIPES first means that if the event fires again, recipes() lists each recipe
        // once instead of once per registration.
        RECIPES.clear(); // re-registration must not duplicate the list
        // Built once and shared by every recipe whose base is an awkward potion.
        Ingredient awkward = potion(Potions.AWKWARD);

        // Mana potions
        add(b, awkward, item(Items.LAPIS_LAZULI), ModItems.MANA_POTION);
        add(b, awkward, item(ModItems.ELYTRIAN_SHARD), ModItems.MANA_POTION);
        // A mod potion as input is matched by item alone through Ingredient.of, whatever
        // components the stack carries.
        add(b, item(ModItems.MANA_POTION), item(Items.AMETHYST_SHARD), ModItems.GREATER_MANA_POTION);
        add(b, item(ModItems.MANA_POTION), item(Items.GHAST_TEAR), ModItems.GREATER_MANA_POTION);

        // Elixirs
        add(b, awkward, item(Items.GLOW_BERRIES), ModItems.ELIXIR_MEDITATION);
        add(b, awkward, item(ModItems.IMP_WING), ModItems.ELIXIR_MEDITATION);
        // A strength potion of any duration or potency brews into the same elixir.
        add(b, potion(Potions.STRENGTH, Potions.LONG_STRENGTH, Potions.STRONG_STRENGTH),
                item(Items.GOLD_NUGGET), ModItems.ELIXIR_STRENGTH);
        add(b, awkward, item(ModItems.EVIL_LORD_HORN), ModItems.ELIXIR_STRENGTH);
        add(b, awkward, item(ModItems.ORC_TUSK), ModItems.ELIXIR_STRENGTH);
        add(b, awkward, item(Items.IRON_INGOT), ModItems.ELIXIR_IRON_SKIN);
        add(b, awkward, item(ModItems.NAGA_SKIN), ModItems.ELIXIR_IRON_SKIN);
        add(b, awkward, item(ModItems.LIZARD_SCALE), ModItems.ELIXIR_IRON_SKIN);
        add(b, potion(Potions.HEALING, Potions.STRONG_HEALING), item(Items.GOLDEN_CARROT),
                ModItems.ELIXIR_VITALITY);
        add(b, awkward, item(ModItems.VENERABLE_TAIL), ModItems.ELIXIR_VITALITY);
        add(b, awkward, item(Items.AMETHYST_SHARD), ModItems.ELIXIR_WISDOM);
        add(b, awkward, item(ModItems.GRIFFIN_FEATHER), ModItems.ELIXIR_WISDOM);
        add(b, awkward, item(Items.ENDER_PEARL), ModItems.ELIXIR_ARCANA);
        // Chained recipe: an already brewed meditation elixir is the base here, instead of an
        // awkward potion.
        add(b, item(ModItems.ELIXIR_MEDITATION), item(ModItems.EVIL_LORD_HORN), ModItems.ELIXIR_ARCANA);
        add(b, awkward, item(ModItems.BASILISK_EYE), ModItems.ELIXIR_ANTI_PETRIFICATION);
        add(b, awkward, item(ModItems.OPHIDIAN_FANG), ModItems.ELIXIR_ANTI_PETRIFICATION);
        add(b, awkward, item(ModItems.ICE_DRAGON_BLOOD), ModItems.ELIXIR_FROST_WARD);
        add(b, awkward, item(ModItems.FROST_GIANT_CRYSTAL), ModItems.ELIXIR_FROST_WARD);

        // Wards
        add(b, awkward, item(ModItems.LICH_PHYLACTERY), ModItems.ELIXIR_MAGIC_WARD);
        add(b, awkward, item(ModItems.TROLL_TOOTH), ModItems.ELIXIR_PHYSICAL_WARD);
        add(b, awkward, item(ModItems.INSECTOID_CHITIN), ModItems.ELIXIR_PHYSICAL_WARD);

        // Agility
        add(b, potion(Potions.SWIFTNESS, Potions.LONG_SWIFTNESS, Potions.STRONG_SWIFTNESS), item(Items.FEATHER),
                ModItems.ELIXIR_AGILITY);
        add(b, awkward, item(ModItems.GOBLIN_BLOOD_VIAL), ModItems.ELIXIR_AGILITY);
        add(b, awkward, item(ModItems.PTERIAN_MEMBRANE), ModItems.ELIXIR_AGILITY);
    }
}
