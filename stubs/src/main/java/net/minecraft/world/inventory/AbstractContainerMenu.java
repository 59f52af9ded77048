// Stand-in for Minecraft's AbstractContainerMenu (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    public final int containerId;
    private ItemStack carried = ItemStack.EMPTY;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    protected DataSlot addDataSlot(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    public Slot getSlot(int index) { return slots.get(index); }

    public ItemStack getCarried() { return carried; }

    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.distanceToSqr(pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5) <= 64.0, true);
    }

    public boolean clickMenuButton(Player player, int id) { return false; }

    public void slotsChanged(Container container) { broadcastChanges(); }

    // Syncing to a client is engine work; data slots only note their change.
    public void broadcastChanges() {
        for (DataSlot d : dataSlots) d.checkAndClearUpdateFlag();
    }

    public void removed(Player player) {
        if (!carried.isEmpty()) {
            if (!player.getInventory().add(carried)) player.drop(carried, false);
            carried = ItemStack.EMPTY;
        }
    }

    // Gives the container's stacks back to the player.
    protected void clearContainer(Player player, Container container) {
        for (int i = 0; i < container.getContainerSize(); i++) {
            ItemStack stack = container.removeItemNoUpdate(i);
            if (!stack.isEmpty() && !player.getInventory().add(stack)) player.drop(stack, false);
        }
    }

    // Slot clicks: pick up / put down, shift-move, hotbar swap and throw.
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        // The game's click outside the window is among the ids ignored here, so the carried stack
        // is not dropped as it is in the game.
        if (slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        switch (clickType) {
            case QUICK_MOVE -> {
                ItemStack moved = quickMoveStack(player, slotId);
                while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) moved = quickMoveStack(player, slotId);
            }
            case PICKUP -> {
                ItemStack here = slot.getItem();
                if (carried.isEmpty()) {
                    if (!here.isEmpty() && slot.mayPickup(player)) {
                        int take = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
                        carried = slot.remove(take);
                        slot.onTake(player, carried);
                    }
                } else if (slot.mayPlace(carried)) {
                    if (here.isEmpty() || ItemStack.isSameItemSameComponents(here, carried)) {
                        carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
                    } else if (carried.getCount() <= slot.getMaxStackSize(carried) && slot.mayPickup(player)) {
                        ItemStack old = here;
                        slot.set(carried);
                        carried = old;
                    }
                }
                if (carried.isEmpty()) carried = ItemStack.EMPTY;
            }
            case SWAP -> {
                ItemStack inHotbar = player.getInventory().getItem(button);
                ItemStack here = slot.getItem();
                if (!inHotbar.isEmpty() && !slot.mayPlace(inHotbar)) return;
                player.getInventory().setItem(button, here);
                slot.set(inHotbar);
            }
            case THROW -> {
                if (carried.isEmpty() && slot.hasItem() && slot.mayPickup(player)) {
                    ItemStack thrown = slot.remove(button == 0 ? 1 : slot.getItem().getCount());
                    player.drop(thrown, true);
                }
            }
            // Dragging, cloning and collect-all clicks do nothing here, unlike the game.
            default -> {}
        }
    }

    // Moves the stack into the slots from start (inclusive) to end (exclusive), merging first; true if any moved.
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
                Slot slot = slots.get(reverse ? end - 1 - k : start + k);
                ItemStack here = slot.getItem();
                if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
                    int max = slot.getMaxStackSize(here);
                    int move = Math.min(stack.getCount(), max - here.getCount());
                    if (move > 0) {
                        stack.shrink(move);
                        here.grow(move);
                        slot.setChanged();
                        moved = true;
                    }
                }
            }
        }
        for (int k = 0; k < end - start && !stack.isEmpty(); k++) {
            Slot slot = slots.get(reverse ? end - 1 - k : start + k);
            if (!slot.hasItem() && slot.mayPlace(stack)) {
                int move = Math.min(stack.getCount(), slot.getMaxStackSize(stack));
                slot.setByPlayer(stack.split(move));
                slot.setChanged();
                moved = true;
                break;
            }
        }
        return moved;
    }
}
