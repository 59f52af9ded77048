// Stand-in for Minecraft's PotionBrewing (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.common.brewing.IBrewingRecipe;

public class PotionBrewing {
    public static final PotionBrewing EMPTY = new PotionBrewing(List.of(), List.of());

    // Read by the mod's guide through reflection, by this name.
    private final List<Mix<Potion>> potionMixes;
    private final List<IBrewingRecipe> recipes;

    PotionBrewing(List<Mix<Potion>> potionMixes, List<IBrewingRecipe> recipes) {
        this.potionMixes = List.copyOf(potionMixes);
        this.recipes = List.copyOf(recipes);
    }

    // What brewing the ingredient into the input gives, or EMPTY.
    public ItemStack mix(ItemStack ingredient, ItemStack input) {
        for (IBrewingRecipe r : recipes) {
            if (r.isInput(input) && r.isIngredient(ingredient)) {
                ItemStack out = r.getOutput(input, ingredient);
                if (!out.isEmpty()) return out;
            }
        }
        PotionContents contents = input.get(net.minecraft.core.component.DataComponents.POTION_CONTENTS);
        // Here and in the final return the stub gives ItemStack.EMPTY; Minecraft's mix returns the
        // input stack itself when it holds no potion or when no mix matches.
        if (contents == null || contents.potion().isEmpty()) return ItemStack.EMPTY;
        for (Mix<Potion> m : potionMixes) {
            if (m.from().is(contents.potion().get()) && m.ingredient().test(ingredient)) {
                return PotionContents.createItemStack(input.getItem(), m.to());
            }
        }
        return ItemStack.EMPTY;
    }

    // The vanilla mixes between the potions this stand-in has.
    public static void addVanillaMixes(Builder builder) {
        // Unlike Minecraft, this adds no water, nether wart, fermented spider eye or container
        // mixes, so invisibility and water breathing can't be brewed here.
        builder.addMix(Potions.AWKWARD, Items.GOLDEN_CARROT, Potions.NIGHT_VISION);
        builder.addMix(Potions.AWKWARD, Items.RABBIT_FOOT, Potions.LEAPING);
        builder.addMix(Potions.AWKWARD, Items.MAGMA_CREAM, Potions.FIRE_RESISTANCE);
        builder.addMix(Potions.FIRE_RESISTANCE, Items.REDSTONE, Potions.LONG_FIRE_RESISTANCE);
        builder.addMix(Potions.AWKWARD, Items.SUGAR, Potions.SWIFTNESS);
        builder.addMix(Potions.SWIFTNESS, Items.REDSTONE, Potions.LONG_SWIFTNESS);
        builder.addMix(Potions.SWIFTNESS, Items.GLOWSTONE_DUST, Potions.STRONG_SWIFTNESS);
        builder.addMix(Potions.AWKWARD, Items.GLISTERING_MELON_SLICE, Potions.HEALING);
        builder.addMix(Potions.HEALING, Items.GLOWSTONE_DUST, Potions.STRONG_HEALING);
        builder.addMix(Potions.AWKWARD, Items.GHAST_TEAR, Potions.REGENERATION);
        builder.addMix(Potions.REGENERATION, Items.REDSTONE, Potions.LONG_REGENERATION);
        builder.addMix(Potions.REGENERATION, Items.GLOWSTONE_DUST, Potions.STRONG_REGENERATION);
        builder.addMix(Potions.AWKWARD, Items.BLAZE_POWDER, Potions.STRENGTH);
        builder.addMix(Potions.STRENGTH, Items.REDSTONE, Potions.LONG_STRENGTH);
        builder.addMix(Potions.STRENGTH, Items.GLOWSTONE_DUST, Potions.STRONG_STRENGTH);
        builder.addMix(Potions.AWKWARD, Items.PHANTOM_MEMBRANE, Potions.SLOW_FALLING);
    }

    record Mix<T>(Holder<T> from, Ingredient ingredient, Holder<T> to) {}

    public static class Builder {
        private final List<Mix<Potion>> potionMixes = new ArrayList<>();
        private final List<IBrewingRecipe> recipes = new ArrayList<>();

        /**
         * The feature flags are ignored. Minecraft's builder skips mixes whose potions or
         * ingredient aren't enabled.
         */
        public Builder(FeatureFlagSet enabledFeatures) {}

        public void addMix(Holder<Potion> from, Item ingredient, Holder<Potion> to) {
            potionMixes.add(new Mix<>(from, Ingredient.of(ingredient), to));
        }

        public void addRecipe(IBrewingRecipe recipe) { recipes.add(recipe); }

        public PotionBrewing build() { return new PotionBrewing(potionMixes, recipes); }
    }
}
