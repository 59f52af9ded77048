package com.zalvoro.menu;

import com.zalvoro.registry.ModMenus;

import java.util.function.Predicate;

import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemContainerContents;

/**
 * A worn or held backpack opened as a three-row chest. The 27 slots edit the bag's
 * {@link DataComponents#CONTAINER} contents directly. The bag's own inventory slot is locked so it
 * cannot be moved while open, and nothing that refuses to go inside a container item (another
 * bag) can be put in.
 */
public class BackpackMenu extends ChestMenu {

    /**
     * A 3-row chest has 27 bag slots. Player slots follow from menu index 27, so the slot
     * arithmetic below depends on ROWS staying 3.
     */
    public static final int ROWS = 3;
    public static final int SIZE = ROWS * 9;

    /** The bag's inventory slot (0-35, 40 for the offhand), or -1 for a worn bag. */
    private final int lockedSlot;
    private final Predicate<Player> stillThere;

    private BackpackMenu(int id, Inventory inv, SimpleContainer container, int lockedSlot, Predicate<Player> stillThere) {
        super(ModMenus.BACKPACK.get(), id, inv, container, ROWS);
        this.lockedSlot = lockedSlot;
        this.stillThere = stillThere;
    }

    /** Client side: the slot lock comes from the opening side's buffer. */
    public BackpackMenu(int id, Inventory inv, RegistryFriendlyByteBuf buf) {
        // The client cannot see the bag, so it trusts the menu to stay open. The server's
        // stillValid closes it.
        this(id, inv, new SimpleContainer(SIZE), buf.readVarInt(), p -> true);
    }

    /** Server side, over the bag's stored contents. */
    public static BackpackMenu server(int id, Inventory inv, ItemStack bag, int lockedSlot, Predicate<Player> stillThere) {
        // This anonymous subclass captures this exact bag stack, so edits land on that stack and
        // on no copy.
        SimpleContainer container = new SimpleContainer(SIZE) {
            @Override
            public void setChanged() {
                super.setChanged();
                // Every change is written straight back into the bag.
                bag.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(getItems()));
            }
        };
        NonNullList<ItemStack> items = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        bag.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY).copyInto(items);
        // Writing into the backing list skips setItem. That keeps the load from firing setChanged
        // and rewriting the bag 27 times. An empty component leaves every slot EMPTY.
        for (int i = 0; i < SIZE; i++) container.getItems().set(i, items.get(i));
        return new BackpackMenu(id, inv, container, lockedSlot, stillThere);
    }

    /** The menu index of the locked inventory slot, or -1 when it has none in this menu. */
    private int lockedMenuSlot() {
        // Player grid sits at menu 27-53 and hotbar at 54-62. So hotbar 4 maps to 58 and inventory
        // 12 maps to 30. The offhand (40) and a worn bag (-1) have no menu slot.
        if (lockedSlot >= 0 && lockedSlot < 9) return SIZE + 27 + lockedSlot;     // hotbar
        if (lockedSlot >= 9 && lockedSlot < 36) return SIZE + lockedSlot - 9;     // main grid
        return -1;
    }

    private static boolean fits(ItemStack stack) {
        return stack.isEmpty() || stack.getItem().canFitInsideContainerItems();
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The bag itself stays where it is.
        if (slotId >= 0 && slotId == lockedMenuSlot()) return;
        // For SWAP the button is the inventory index swapped with, 40 being the offhand. This
        // blocks number-key and offhand swaps of the bag.
        if (clickType == ClickType.SWAP && button == lockedSlot) return;
        if (slotId >= 0 && slotId < SIZE) {
            ItemStack incoming = clickType == ClickType.SWAP
                    ? player.getInventory().getItem(button) : getCarried();
            if (!fits(incoming)) return;
        }
        // A drag can spread over bag slots, so the carried stack is checked whichever slot starts
        // it.
        if (clickType == ClickType.QUICK_CRAFT && !fits(getCarried())) return;
        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Shift-clicking a bag in the inventory does not move it into this bag.
        if (index >= SIZE && !fits(slots.get(index).getItem())) return ItemStack.EMPTY;
        return super.quickMoveStack(player, index);
    }

    @Override
    public boolean stillValid(Player player) {
        return stillThere.test(player);
    }
}
