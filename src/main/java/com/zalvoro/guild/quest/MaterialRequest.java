package com.zalvoro.guild.quest;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * A member's open commission: "I need {@code count} of {@code itemId}, paying {@code price} in gold."
 * Other members deliver gradually — each delivery credits its contribution, pays the matching slice of
 * the locked bounty to the supplier, and stacks the items up to be collected by the requester. The
 * requester cancelling withdraws it and refunds the unpaid remainder.
 */
public class MaterialRequest {
    private final int id;
    private final UUID requester;
    private final String requesterName;
    private final String itemId;
    private final int count;
    private final long price;
    private int delivered;
    private long paid;
    private int stored;

    public MaterialRequest(int id, UUID requester, String requesterName, String itemId, int count, long price) {
        this.id = id;
        this.requester = requester;
        this.requesterName = requesterName;
        this.itemId = itemId;
        this.count = count;
        this.price = price;
    }

    public int getId() {
        return id;
    }

    public UUID getRequester() {
        return requester;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public String getItemId() {
        return itemId;
    }

    public int getCount() {
        return count;
    }

    public long getPrice() {
        return price;
    }

    public int getDelivered() {
        return delivered;
    }

    public long getPaid() {
        return paid;
    }

    public int getStored() {
        return stored;
    }

    /** Items still needed before the request is fulfilled. */
    public int remaining() {
        // Never negative, even when a loaded delivered count exceeds count.
        return Math.max(0, count - delivered);
    }

    public boolean fulfilled() {
        return delivered >= count;
    }

    public Item item() {
        return item(itemId);
    }

    public static Item item(String id) {
        ResourceLocation loc = ResourceLocation.tryParse(id);
        return loc == null ? Items.AIR : BuiltInRegistries.ITEM.getOptional(loc).orElse(Items.AIR);
    }

    /** True for a non-empty stack of the requested item without any custom components. */
    public boolean accepts(ItemStack stack) {
        // Stacks with renamed, enchanted or otherwise patched components are refused, so only
        // plain items count toward a request.
        return !stack.isEmpty() && stack.getItem() == item() && stack.getComponentsPatch().isEmpty();
    }

    /**
     * Payment owed for n more items now: the bounty pro-rated by the fulfilled fraction, with the last
     * delivery cashing out any rounding remainder.
     */
    public long payFor(int n) {
        int after = Math.min(count, delivered + n);
        // Pays by cumulative share rather than per item: a price of 100 for 3 items owes 33 after
        // one, 66 after two and the full 100 on the last, so rounding never loses gold.
        long owedTotal = after >= count ? price : price * after / count;
        // Subtracts what is already paid so each call returns only the new slice.
        return Math.max(0L, owedTotal - paid);
    }

    public void deliver(int n, long gold) {
        // delivered is capped at count, but stored adds the full n; callers pass at most
        // remaining().
        delivered = Math.min(count, delivered + n);
        stored += n;
        paid += gold;
    }

    /** Hands over the standing stack for collection; returns its count. */
    public int takeStored() {
        int n = stored;
        stored = 0;
        return n;
    }

    /** The unpaid remainder of the bounty — what cancelling refunds. */
    public long escrow() {
        // Clamped at zero so a loaded paid above price never produces a negative refund.
        return Math.max(0L, price - paid);
    }

    public CompoundTag save() {
        CompoundTag t = new CompoundTag();
        t.putInt("id", id);
        t.putUUID("requester", requester);
        t.putString("name", requesterName);
        t.putString("item", itemId);
        t.putInt("count", count);
        t.putLong("price", price);
        t.putInt("delivered", delivered);
        t.putLong("paid", paid);
        t.putInt("stored", stored);
        return t;
    }

    @Nullable
    public static MaterialRequest load(CompoundTag t) {
        // An entry without a requester is unusable and is skipped.
        if (!t.hasUUID("requester")) {
            return null;
        }
        MaterialRequest r = new MaterialRequest(t.getInt("id"), t.getUUID("requester"), t.getString("name"),
                t.getString("item"), Math.max(1, t.getInt("count")), Math.max(0L, t.getLong("price")));
        r.delivered = Math.max(0, t.getInt("delivered"));
        r.paid = Math.max(0L, t.getLong("paid"));
        r.stored = Math.max(0, t.getInt("stored"));
        return r;
    }
}
