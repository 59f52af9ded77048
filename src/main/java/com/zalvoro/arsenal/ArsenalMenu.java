package com.zalvoro.arsenal;

import com.zalvoro.registry.ModMenus;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

/**
 * The arsenal, one page at a time: 54 slots over the open page of the {@link Arsenal} and the
 * player's inventory below. Buttons: 0 first page, 1 previous, 2 next, 3 last, 4 the next page
 * with room. The page and the used-slot count are synced to the client.
 */
public class ArsenalMenu extends AbstractContainerMenu {

    /**
     * These ids are what the client sends as button clicks, so their values must not change.
     */
    public static final int FIRST = 0, PREVIOUS = 1, NEXT = 2, LAST = 3, ROOM = 4;

    /** Null on the client, where the page view is a plain container filled by the sync. */
    private final Arsenal arsenal;
    private final Container view;
    private final DataSlot page = DataSlot.standalone();
    private final DataSlot used = DataSlot.standalone();

    /** Client side. */
    public ArsenalMenu(int id, Inventory inventory) {
        this(id, inventory, null, new SimpleContainer(Arsenal.PAGE_SIZE));
    }

    /** Server side: works on the player's own arsenal, opened at the page last left. */
    public ArsenalMenu(int id, Inventory inventory, Arsenal arsenal) {
        this(id, inventory, arsenal, null);
    }

    private ArsenalMenu(int id, Inventory inventory, Arsenal arsenal, Container clientView) {
        super(ModMenus.ARSENAL.get(), id);
        this.arsenal = arsenal;
        if (arsenal != null) {
            page.set(arsenal.getLastPage());
            used.set(arsenal.used());
        }
        // The server view reads the page through page::get, so changing the page shows other
        // contents in the same slots.
        this.view = arsenal != null ? new ArsenalPageView(arsenal, page::get) : clientView;
        for (int row = 0; row < Arsenal.ROWS; row++) {
            for (int col = 0; col < 9; col++) {
                // The page takes menu slots 0 to ROWS*9-1, and quickMoveStack uses PAGE_SIZE as
                // that count, so the two must agree.
                addSlot(new Slot(view, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return ArsenalFilter.allowed(stack);
                    }
                });
            }
        }
        // Player inventory as under a six-row chest.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory is indices 9 to 35; the hotbar, 0 to 8, sits alone at y 198.
                addSlot(new Slot(inventory, col + row * 9 + 9, 8 + col * 18, 140 + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) addSlot(new Slot(inventory, col, 8 + col * 18, 198));
        addDataSlot(page);
        addDataSlot(used);
    }

    /** The open page, from 0. */
    public int getPage() {
        return page.get();
    }

    /** Occupied slots over the whole arsenal. */
    public int getUsed() {
        return used.get();
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // On the client only the id is checked; the page itself comes from the server's sync.
        if (arsenal == null) return id >= FIRST && id <= ROOM;
        int current = page.get();
        int next = switch (id) {
            case FIRST -> 0;
            case PREVIOUS -> current - 1;
            case NEXT -> current + 1;
            case LAST -> Arsenal.PAGES - 1;
            // The first page with room after this one, wrapping; stays put when all are full.
            case ROOM -> {
                // From the last page, (current + 1) % PAGES is 0, so the search starts over at the
                // first page.
                int p = arsenal.pageWithRoom((current + 1) % Arsenal.PAGES);
                yield p < 0 ? current : p;
            }
            default -> -1;
        };
        // PREVIOUS on page 0 gives -1 and still goes on to clampPage. Any other negative means an
        // unknown id.
        if (next < 0 && id != PREVIOUS) return false;
        next = Arsenal.clampPage(next);
        page.set(next);
        // Stored, so the arsenal opens here next time.
        arsenal.setLastPage(next);
        broadcastChanges();
        return true;
    }

    @Override
    public void broadcastChanges() {
        // The used count is taken again before every sync, since any slot change can alter it.
        if (arsenal != null) used.set(arsenal.used());
        super.broadcastChanges();
    }

    @Override
    public boolean stillValid(Player player) {
        return view.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack result = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return result;
        ItemStack stack = slot.getItem();
        result = stack.copy();
        int size = Arsenal.PAGE_SIZE;
        if (index < size) {
            // From the page into the 36 inventory slots, filled from the end, so the hotbar comes
            // first.
            if (!moveItemStackTo(stack, size, size + 36, true)) return ItemStack.EMPTY;
        } else {
            // Into the open page only, and only what the filter allows, as for placing by hand.
            if (!ArsenalFilter.allowed(stack) || !moveItemStackTo(stack, 0, size, false)) return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // When nothing moved, EMPTY is returned, which ends the caller's repeat of the
        // shift-click.
        if (stack.getCount() == result.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return result;
    }
}
