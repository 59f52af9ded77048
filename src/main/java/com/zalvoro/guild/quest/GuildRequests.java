package com.zalvoro.guild.quest;

import com.zalvoro.economy.Economy;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildManager;
import com.zalvoro.guild.GuildSavedData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Member-posted material requests (a mini exchange). A player posts "I need 64 iron" with a gold bounty;
 * other members gather the items and deliver them at the board. Delivery is gradual: each drop credits
 * what was handed over (capped at what's still needed), pays the matching slice of the locked bounty
 * straight to the supplier, and stacks the items up to be collected by the requester. The last pickup of
 * a fulfilled request retires it. This class owns posting, delivering, collecting, cancelling, and tidying
 * requests when a guild is dissolved or members leave.
 */
public final class GuildRequests {
    /** Max open requests one member may post at once. */
    public static final int MAX_PER_PLAYER = 5;

    /** Largest accepted count in one request. */
    public static final int MAX_COUNT = 54 * 32;

    /** Cap on the gold bounty. */
    public static final long MAX_PRICE = 100_000_000L;

    private GuildRequests() {
    }

    /** ListTag of request entries for a member, their own first. */
    public static ListTag view(ServerPlayer player, Guild g) {
        ListTag list = new ListTag();
        List<MaterialRequest> sorted = new ArrayList<>(g.getRequests());
        // Sort is stable, so the requester's own entries move to the front while both groups keep
        // the guild's list order; false sorts before true, hence the negation.
        sorted.sort((a, b) -> Boolean.compare(!a.getRequester().equals(player.getUUID()),
                !b.getRequester().equals(player.getUUID())));
        for (MaterialRequest r : sorted) {
            CompoundTag t = new CompoundTag();
            t.putInt("id", r.getId());
            t.putString("name", r.getRequesterName());
            t.putBoolean("mine", r.getRequester().equals(player.getUUID()));
            t.putString("item", r.getItemId());
            t.putInt("count", r.getCount());
            t.putInt("delivered", r.getDelivered());
            t.putLong("price", r.getPrice());
            t.putLong("paid", r.getPaid());
            t.putInt("stored", r.getStored());
            list.add(t);
        }
        return list;
    }

    /** Posts a request from a {@code "<itemId>;<count>;<price>"} action payload; escrows the whole bounty. */
    static Component post(ServerPlayer player, Guild g, String spec) {
        // split drops trailing empty strings, so "iron;5;" yields two parts and is rejected by the
        // length check.
        String[] p = spec.split(";");
        if (p.length != 3) {
            return GuildManager.error("request_invalid");
        }
        Item item = MaterialRequest.item(p[0]);
        int count;
        long price;
        try {
            count = Integer.parseInt(p[1].trim());
            price = Long.parseLong(p[2].trim());
        } catch (NumberFormatException e) {
            return GuildManager.error("request_invalid");
        }
        // An unknown or unparsable item id resolves to air, so this single check covers both bad
        // ids and the literal air item.
        if (item == Items.AIR) {
            return GuildManager.error("request_invalid");
        }
        // MAX_COUNT is 54 * 32 = 1728; keeping count this small keeps price * delivered in payFor
        // far from long overflow even at MAX_PRICE.
        if (count < 1 || count > MAX_COUNT) {
            return GuildManager.error("request_count", MAX_COUNT);
        }
        if (price < 1 || price > MAX_PRICE) {
            return GuildManager.error("request_price", Economy.format(MAX_PRICE));
        }
        // Counts only requests still in the guild's list; a fulfilled request stays counted until
        // its last pickup removes it.
        int mine = 0;
        for (MaterialRequest r : g.getRequests()) {
            if (r.getRequester().equals(player.getUUID())) {
                mine++;
            }
        }
        if (mine >= MAX_PER_PLAYER) {
            return GuildManager.error("request_too_many", MAX_PER_PLAYER);
        }
        // Gold is taken before the request exists, so a failed spend leaves nothing posted; from
        // here on the full price is held by the request.
        if (!Economy.spend(player, price)) {
            return GuildManager.error("request_gold", Economy.format(price));
        }
        // Stores the canonical registry key rather than the raw input, so a later lookup by this
        // id yields the same item.
        String id = BuiltInRegistries.ITEM.getKey(item).toString();
        MaterialRequest r = new MaterialRequest(g.nextRequestId(), player.getUUID(),
                player.getGameProfile().getName(), id, count, price);
        g.getRequests().add(r);
        player.level().playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS,
                1.0F, 1.0F);
        GuildManager.broadcast(player.server, g, GuildManager.info("request_posted", player.getDisplayName(),
                count, new ItemStack(item).getHoverName(), Economy.format(price)));
        return GuildManager.info("request_posted_self", count, new ItemStack(item).getHoverName(),
                Economy.format(price));
    }

    /** Hands over every matching stack in the supplier's inventory (capped at what's still needed). */
    static Component deliver(ServerPlayer player, Guild g, int requestId) {
        MaterialRequest r = g.getRequest(requestId);
        if (r == null) {
            return GuildManager.error("request_gone");
        }
        // Requesters cannot fill their own request, which would otherwise pay their own escrow
        // back to themselves.
        if (r.getRequester().equals(player.getUUID())) {
            return GuildManager.error("request_own");
        }
        if (r.fulfilled()) {
            return GuildManager.error("request_full");
        }
        Inventory inv = player.getInventory();
        int have = count(inv, r);
        if (have <= 0) {
            return GuildManager.error("request_none", new ItemStack(r.item()).getHoverName());
        }
        // Caps the handover at what is still needed, so surplus items stay in the supplier's
        // inventory.
        int n = Math.min(have, r.remaining());
        // Items are removed before payment is computed; count and remove use the same accepts
        // test, so exactly n items leave the inventory.
        remove(inv, r, n);
        player.containerMenu.broadcastChanges();
        // payFor must run before deliver, since it reads the delivered and paid totals that
        // deliver then advances.
        long gold = r.payFor(n);
        r.deliver(n, gold);
        Economy.addGold(player, gold, true);
        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_YES, SoundSource.PLAYERS,
                0.8F, 1.1F);
        Component item = new ItemStack(r.item()).getHoverName();
        ServerPlayer requester = player.server.getPlayerList().getPlayer(r.getRequester());
        if (requester != null) {
            requester.sendSystemMessage(GuildManager.info(r.fulfilled() ? "request_filled_owner"
                    : "request_delivered_owner", player.getDisplayName(), n, item, r.getDelivered(),
                    r.getCount()));
        }
        return GuildManager.info("request_delivered", n, item, Economy.format(gold), r.getRequesterName());
    }

    /** Moves a request's standing stack into the requester's inventory; the last pickup retires the request. */
    static Component collect(ServerPlayer player, Guild g, int requestId) {
        MaterialRequest r = g.getRequest(requestId);
        if (r == null) {
            return GuildManager.error("request_gone");
        }
        if (!r.getRequester().equals(player.getUUID())) {
            return GuildManager.error("request_not_yours");
        }
        // takeStored zeroes the stack first, so a repeated collect finds nothing and cannot hand
        // the items out twice.
        int n = r.takeStored();
        if (n <= 0) {
            return GuildManager.error("request_nothing");
        }
        give(player, r.item(), n);
        // Only a fulfilled request is retired here; a partly filled one stays open for more
        // deliveries after a pickup.
        if (r.fulfilled()) {
            g.getRequests().remove(r);
        }
        return GuildManager.info("request_collected", n, new ItemStack(r.item()).getHoverName());
    }

    /** Withdraws the requester's own request: refunds the unpaid bounty and issues any standing stack. */
    static Component cancel(ServerPlayer player, Guild g, int requestId) {
        MaterialRequest r = g.getRequest(requestId);
        if (r == null) {
            return GuildManager.error("request_gone");
        }
        if (!r.getRequester().equals(player.getUUID())) {
            return GuildManager.error("request_not_yours");
        }
        // Removed first so no later delivery can touch it; the escrow then covers only what
        // suppliers have not yet been paid.
        g.getRequests().remove(r);
        long back = r.escrow();
        if (back > 0) {
            Economy.addGold(player, back, true);
        }
        int n = r.takeStored();
        if (n > 0) {
            give(player, r.item(), n);
        }
        return GuildManager.info("request_cancelled", new ItemStack(r.item()).getHoverName(),
                Economy.format(back), n);
    }

    /** Drops one member's requests, refunding any unpaid escrow and issuing standing stacks. */
    public static void dropRequester(MinecraftServer server, Guild g, UUID member) {
        // Iterates over a copy because matching entries are removed from the live list inside the
        // loop.
        for (MaterialRequest r : new ArrayList<>(g.getRequests())) {
            if (!r.getRequester().equals(member)) {
                continue;
            }
            g.getRequests().remove(r);
            refund(server, r);
        }
    }

    /** Voids every request of the guild, refunding escrows and standing items. */
    public static void dropAll(MinecraftServer server, Guild g) {
        // Refunds use a copy of the list so each request settles before the whole list is cleared.
        for (MaterialRequest r : new ArrayList<>(g.getRequests())) {
            refund(server, r);
        }
        g.getRequests().clear();
    }

    /**
     * Settles a dropped request: the unpaid escrow and any standing items go to the requester if online;
     * offline, both queue in {@link GuildSavedData} to land on their next login.
     */
    private static void refund(MinecraftServer server, MaterialRequest r) {
        long back = r.escrow();
        int n = r.takeStored();
        ServerPlayer p = server.getPlayerList().getPlayer(r.getRequester());
        if (p != null) {
            if (back > 0) {
                Economy.addGold(p, back, true);
            }
            if (n > 0) {
                give(p, r.item(), n);
            }
            p.sendSystemMessage(GuildManager.info("request_refunded", new ItemStack(r.item()).getHoverName(),
                    Economy.format(back), n));
        } else {
            GuildSavedData data = GuildSavedData.get(server);
            if (back > 0) {
                data.addPending(r.getRequester(), back);
            }
            // Queued even when n is zero; givePendingItems skips non-positive counts when handing
            // items back.
            data.addPendingItems(r.getRequester(), r.getItemId(), n);
        }
    }

    /** Returns any pending request items to a player who just logged in. */
    public static void givePendingItems(ServerPlayer player) {
        Map<String, Integer> items = GuildSavedData.get(player.server).takePendingItems(player.getUUID());
        items.forEach((id, n) -> {
            Item item = MaterialRequest.item(id);
            // An id whose item no longer resolves is dropped silently, along with its count.
            if (item != Items.AIR && n > 0) {
                give(player, item, n);
                player.sendSystemMessage(GuildManager.info("request_items_returned", n,
                        new ItemStack(item).getHoverName()));
            }
        });
    }

    /**
     * Sums every slot the container exposes that holds an accepted stack.
     */
    public static int count(Inventory inv, MaterialRequest r) {
        int n = 0;
        for (int i = 0; i < inv.getContainerSize(); i++) {
            ItemStack s = inv.getItem(i);
            if (r.accepts(s)) {
                n += s.getCount();
            }
        }
        return n;
    }

    /**
     * Takes from the lowest slot first and stops once the requested amount has been removed.
     */
    private static void remove(Inventory inv, MaterialRequest r, int amount) {
        for (int i = 0; i < inv.getContainerSize() && amount > 0; i++) {
            ItemStack s = inv.getItem(i);
            if (r.accepts(s)) {
                int take = Math.min(amount, s.getCount());
                s.shrink(take);
                amount -= take;
            }
        }
    }

    /** Puts n items into the inventory (dropping overflow), split into natural stack sizes. */
    private static void give(ServerPlayer player, Item item, int n) {
        // Splits by the item's own stack limit, for example 100 ender pearls (limit 16) go out as
        // six stacks of 16 and one of 4; the floor of 1 keeps the loop moving.
        int max = Math.max(1, new ItemStack(item).getMaxStackSize());
        while (n > 0) {
            int k = Math.min(n, max);
            ItemStack stack = new ItemStack(item, k);
            // Inventory.add shrinks the stack by what fit, so whatever is left over is dropped at
            // the player's feet.
            if (!player.getInventory().add(stack) && !stack.isEmpty()) {
                player.drop(stack, false);
            }
            n -= k;
        }
        player.containerMenu.broadcastChanges();
    }
}
