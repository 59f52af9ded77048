package com.zalvoro.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.event.ModifyDefaultComponentsEvent;

/**
 * Raises the max stack size of vanilla potions and splash/lingering potions to {@link #STACK}.
 */
public final class PotionStacks {
    /**
     * Applies to all three vanilla potion items listed in VANILLA.
     */
    public static final int STACK = 16;

    private PotionStacks() {}

    /** The vanilla potion items whose stack size is raised. */
    public static final Item[] VANILLA = {
            Items.POTION, Items.SPLASH_POTION, Items.LINGERING_POTION};

    /**
     * Changes the default component, so every stack of these items, existing or new, gets the new
     * limit unless it sets its own.
     */
    public static void onModifyDefaultComponents(ModifyDefaultComponentsEvent event) {
        for (Item item : VANILLA) {
            event.modify(item, builder -> builder.set(DataComponents.MAX_STACK_SIZE, STACK));
        }
    }
}
