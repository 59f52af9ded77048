/*
 * Unlike views that decode on every call, apply here parses the synced market tag once into an
 * immutable listing list and caches tax, the listing limit and a timed message, which the getters
 * then return as is. Parsing item stacks needs the current level's registry access, so with no
 * level loaded every listing is dropped. An open GuildMarketScreen is told to refresh after each
 * apply.
 */
package com.zalvoro.client;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Client view of the guild market, synced by the server. Listing items are
 * parsed here; unparsable ones are skipped.
 */
public final class ClientMarket {
    private ClientMarket() {}

    public record Listing(long id, String seller, boolean mine, long price, long time,
                          ItemStack stack) {}

    private static java.util.List<Listing> listings = java.util.List.of();
    /**
     * These defaults hold only until the first apply; after that a tag missing the keys yields 0.0
     * and 0.
     */
    private static double tax = 0.05;
    private static int max = 12;
    @Nullable private static Component message;
    private static long messageUntil;

    public static void apply(CompoundTag view, @Nullable Component msg) {
        Minecraft mc = Minecraft.getInstance();
        java.util.List<Listing> out = new java.util.ArrayList<>();
        ListTag list = view.getList("listings", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            // With no level there is no registry access, so every stack becomes EMPTY and is
            // skipped below, as are items that fail to parse.
            ItemStack stack = mc.level == null ? ItemStack.EMPTY
                    : ItemStack.parseOptional(mc.level.registryAccess(), t.getCompound("item"));
            if (stack.isEmpty()) continue;
            out.add(new Listing(t.getLong("id"), t.getString("seller"), t.getBoolean("mine"),
                    t.getLong("price"), t.getLong("time"), stack));
        }
        // Stored as an unmodifiable copy, so callers of listings() cannot change the cached list.
        listings = java.util.List.copyOf(out);
        tax = view.getDouble("tax");
        max = view.getInt("max");
        if (msg != null) {
            message = msg;
            // Stored as a deadline 6000 ms ahead rather than as a start time; message() shows it
            // while now is before that deadline.
            messageUntil = System.currentTimeMillis() + 6000;
        }
        if (mc.screen instanceof com.zalvoro.client.screen.GuildMarketScreen ms) ms.refresh();
    }

    public static java.util.List<Listing> listings() { return listings; }

    public static double tax() { return tax; }

    public static int max() { return max; }

    @Nullable
    public static Component message() {
        return System.currentTimeMillis() < messageUntil ? message : null;
    }
}
