package com.zalvoro.merchant;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

/**
 * Player-to-merchant selling.
 */
public final class Selling {

    private Selling() {}

    /** Outcome of one sell action, for the feedback message. */
    public record Result(int sold, long gold, ItemStack sample) {}

    /** Total number of the player's items that {@code matches} this buy-back listing. */
    public static int count(Inventory inv, ShopOffers.Buyback buyback) {
        int n = 0;
        for (ItemStack s : inv.items) {
            if (!s.isEmpty() && buyback.matches().test(s)) n += s.getCount();
        }
        return n;
    }

    /**
     * Sell the player's items matching {@code buyback}: all of them, or just one when
     * {@code all} is false. Deducts from the inventory and returns the wallet credit plus a
     * one-count sample for naming.
     */
    public static Result sell(Inventory inv, ShopOffers.Buyback buyback, boolean all) {
        // MAX_VALUE works as "no limit" when selling everything; otherwise exactly one item is
        // taken.
        int left = all ? Integer.MAX_VALUE : 1;
        // Other inventory slots first, the currently held slot last.
        int n = inv.items.size();
        int selected = inv.selected;
        int[] order = new int[n];
        int k = 0;
        for (int i = 0; i < n; i++) {
            if (i != selected) order[k++] = i;
        }
        // An out-of-range selected index is left out here, but the loop above already included
        // every slot in that case.
        if (selected >= 0 && selected < n) order[k++] = selected;

        int sold = 0;
        long gold = 0;
        ItemStack sample = ItemStack.EMPTY;
        // The loop stops as soon as the requested count is met, so a single sell leaves the rest
        // untouched.
        for (int i = 0; i < k && left > 0; i++) {
            ItemStack s = inv.items.get(order[i]);
            if (s.isEmpty() || !buyback.matches().test(s)) continue;
            int take = Math.min(left, s.getCount());
            // The sample is copied before shrink(), since shrinking a stack to 0 leaves nothing to
            // name.
            if (sample.isEmpty()) sample = s.copyWithCount(1);
            // The cast makes the product a long, so large stacks times high prices do not overflow
            // int.
            gold += buyback.priceOf(s) * (long) take;
            s.shrink(take);
            left -= take;
            sold += take;
        }
        // The inventory is marked changed only when something was actually removed.
        if (sold > 0) inv.setChanged();
        return new Result(sold, gold, sample);
    }
}
