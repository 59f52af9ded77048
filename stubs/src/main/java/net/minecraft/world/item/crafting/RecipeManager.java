// Stand-in for Minecraft's RecipeManager (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

// Recipes are data the stand-in does not load: the manager holds none.
public class RecipeManager {
    private final List<RecipeHolder<?>> recipes = new ArrayList<>();

    public Collection<RecipeHolder<?>> getRecipes() { return Collections.unmodifiableList(recipes); }

}
