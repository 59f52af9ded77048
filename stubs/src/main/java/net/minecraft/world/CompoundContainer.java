// Stand-in for Minecraft's CompoundContainer (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

// Two containers seen as one: the first's slots, then the second's.
public class CompoundContainer implements Container {
    /**
     * canPlaceItem is not forwarded here, so it falls back to the Container default and answers
     * true for every slot, whereas Minecraft's CompoundContainer asks whichever half owns the
     * slot.
     */
    private final Container container1;
    private final Container container2;

    public CompoundContainer(Container container1, Container container2) {
        this.container1 = container1;
        this.container2 = container2;
    }

    @Override public int getContainerSize() { return container1.getContainerSize() + container2.getContainerSize(); }
    @Override public boolean isEmpty() { return container1.isEmpty() && container2.isEmpty(); }

    @Override
    public ItemStack getItem(int slot) {
        int n = container1.getContainerSize();
        return slot >= n ? container2.getItem(slot - n) : container1.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        int n = container1.getContainerSize();
        return slot >= n ? container2.removeItem(slot - n, amount) : container1.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        int n = container1.getContainerSize();
        return slot >= n ? container2.removeItemNoUpdate(slot - n) : container1.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        int n = container1.getContainerSize();
        if (slot >= n) container2.setItem(slot - n, stack);
        else container1.setItem(slot, stack);
    }

    @Override public int getMaxStackSize() { return container1.getMaxStackSize(); }

    @Override
    public void setChanged() {
        container1.setChanged();
        container2.setChanged();
    }

    @Override public boolean stillValid(Player player) { return container1.stillValid(player) && container2.stillValid(player); }

    @Override
    public void startOpen(Player player) {
        container1.startOpen(player);
        container2.startOpen(player);
    }

    @Override
    public void stopOpen(Player player) {
        container1.stopOpen(player);
        container2.stopOpen(player);
    }

    @Override
    public void clearContent() {
        container1.clearContent();
        container2.clearContent();
    }
}
