// Stand-in for Minecraft's MenuType (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    /**
     * Unlike Minecraft, which registers each built-in menu type, these menu types are not entered
     * in the menu registry.
     */
    public static final MenuType<ChestMenu> GENERIC_9x1 = new MenuType<>((id, inv) -> new ChestMenu(MenuType.GENERIC_9x1, id, inv, new SimpleContainer(9), 1), FeatureFlags.VANILLA_SET);
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inv) -> new ChestMenu(MenuType.GENERIC_9x3, id, inv, new SimpleContainer(27), 3), FeatureFlags.VANILLA_SET);
    private final MenuSupplier<T> constructor;
    private final FeatureFlagSet requiredFeatures;

    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
        this.constructor = constructor;
        this.requiredFeatures = requiredFeatures;
    }

    // The client's copy of the menu.
    public T create(int containerId, Inventory inventory) {
        return constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
