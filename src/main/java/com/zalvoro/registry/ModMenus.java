package com.zalvoro.registry;

import com.zalvoro.arsenal.ArsenalMenu;
import com.zalvoro.menu.BackpackMenu;
import com.zalvoro.menu.DwarvenAnvilMenu;
import com.zalvoro.menu.NpcInventoryMenu;
import com.zalvoro.menu.RuneTableMenu;
import com.zalvoro.menu.SpellTableMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Menu types. The factory given to each type builds the client's copy of the menu; menus opened
 * with extra data read it from the buffer the server wrote.
 */
public final class ModMenus {
    private ModMenus() {}

    /**
     * Plain MenuType factories get only (id, inventory) on the client. Types made with
     * IMenuTypeExtension.create also get the buffer the server wrote when opening the menu.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
        DeferredRegister.create(Registries.MENU, "zalvoro");

    /**
     * No extra data: the client builds its copy from (id, inventory) alone and relies on slot
     * syncing for contents.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<SpellTableMenu>> SPELL_TABLE =
        MENUS.register("spell_table", () -> new MenuType<>(SpellTableMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<RuneTableMenu>> RUNE_TABLE =
        MENUS.register("rune_table", () -> new MenuType<>(RuneTableMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public static final DeferredHolder<MenuType<?>, MenuType<DwarvenAnvilMenu>> DWARVEN_ANVIL =
        MENUS.register("dwarven_anvil", () -> new MenuType<>(DwarvenAnvilMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Opened without extra data; the client's copy shows what the server syncs. */
    public static final DeferredHolder<MenuType<?>, MenuType<ArsenalMenu>> ARSENAL =
        MENUS.register("arsenal", () -> new MenuType<>(ArsenalMenu::new, FeatureFlags.DEFAULT_FLAGS));

    /** Opened with the NPC's curio layout in the buffer. */
    public static final DeferredHolder<MenuType<?>, MenuType<NpcInventoryMenu>> NPC_INVENTORY =
        MENUS.register("npc_inventory", () -> IMenuTypeExtension.create(NpcInventoryMenu::new));

    // Storage furniture: plain chest menus of one, three and six rows over the block entity's
    // container. The client side gets an empty container of the same size.
    public static final DeferredHolder<MenuType<?>, MenuType<ChestMenu>> CABINET_SMALL =
        MENUS.register("cabinet_small", () -> new MenuType<>((id, inv) ->
            new ChestMenu(ModMenus.CABINET_SMALL.get(), id, inv, new SimpleContainer(9), 1), FeatureFlags.DEFAULT_FLAGS));

    /**
     * The size must be rows × 9 (27 for 3 rows), since ChestMenu checks the container size. It
     * must also match the server's container, or slot syncing goes out of step. The get() inside
     * the factory runs only when a menu opens, after registration, so the self-reference resolves.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ChestMenu>> CABINET_LARGE =
        MENUS.register("cabinet_large", () -> new MenuType<>((id, inv) ->
            new ChestMenu(ModMenus.CABINET_LARGE.get(), id, inv, new SimpleContainer(27), 3), FeatureFlags.DEFAULT_FLAGS));

    /**
     * 54 slots for 6 rows; the same size rule applies.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<ChestMenu>> CABINET_DOUBLE =
        MENUS.register("cabinet_double", () -> new MenuType<>((id, inv) ->
            new ChestMenu(ModMenus.CABINET_DOUBLE.get(), id, inv, new SimpleContainer(54), 6), FeatureFlags.DEFAULT_FLAGS));

    /** Opened with the bag's locked inventory slot written as a var-int. */
    public static final DeferredHolder<MenuType<?>, MenuType<BackpackMenu>> BACKPACK =
        MENUS.register("backpack", () -> IMenuTypeExtension.create(BackpackMenu::new));
}
