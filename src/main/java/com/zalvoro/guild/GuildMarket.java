package com.zalvoro.guild;

import com.zalvoro.economy.Economy;
import com.zalvoro.network.payload.GuildMarketActionPayload;
import com.zalvoro.network.payload.GuildMarketSyncPayload;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Guild market house.
 *
 * Players who belong to a guild can put items for sale and buy other players' listings. Every
 * listing is paid in GLOBAL gold (see {@link Economy}), and a flat 5% tax is taken off each sale
 * and added to the SELLER's guild treasury, if the seller is in a guild.
 * Guild membership is required both to list and to buy.
 *
 * Listings live here (server-wide) rather than in the guilds themselves. Guild membership is
 * consulted to decide who may trade, and who the tax is owed to.
 */
public class GuildMarket extends SavedData {

    private static final String NAME = "zalvoro_guild_market";

    /** Tax on every sale, added to the selling guild's treasury. */
    public static final double TAX = 0.05D;
    /** Hard cap on one player's open listings. */
    public static final int MAX_PER_SELLER = 12;
    /** Hard cap on a listing price. */
    public static final long MAX_PRICE = 1_000_000_000_000L;
    /** Cap on the rows sent to the client, newest first. */
    private static final int SENT = 300;

    /** One for-sale stack, held in escrow until bought or cancelled. */
    public record Listing(long id, UUID seller, String sellerName, ItemStack stack, long price, long time) {}

    private final List<Listing> listings = new ArrayList<>();
    /** seller -> [goldPending, salesPending] */
    private final Map<UUID, long[]> pending = new HashMap<>();
    private long nextId = 1;

    /* ------------------------------------------------------------------ *
     *  Lifecycle
     * ------------------------------------------------------------------ */

    public static GuildMarket get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(GuildMarket::new, GuildMarket::load), NAME);
    }

    /**
     * Rounds half up, so a price of 10 gives a tax of 1 (0.5 rounded), 100 gives 5, and 1 to 9
     * give 0. The seller then earns price minus this, never more than the price.
     */
    public static long tax(long price) { return Math.round(price * TAX); }

    @Nullable
    private Listing find(long id) {
        for (Listing l : listings) if (l.id() == id) return l;
        return null;
    }

    /* ------------------------------------------------------------------ *
     *  Actions (server side)
     * ------------------------------------------------------------------ */

    public static void handle(ServerPlayer player, GuildMarketActionPayload p) {
        // REFRESH and any unknown code do nothing and sync with no message.
        Component msg = switch (p.action()) {
            case GuildMarketActionPayload.LIST -> list(player, p.price());
            case GuildMarketActionPayload.BUY -> buy(player, p.id());
            case GuildMarketActionPayload.CANCEL -> cancel(player, p.id());
            default -> null;
        };
        // Always re-sync, so the client's list matches the server even after a failed action.
        sync(player, msg);
    }

    private static Component error(String key, Object... args) {
        return Component.translatable("guild.zalvoro.market.error." + key, args)
                .withStyle(ChatFormatting.RED);
    }

    private static Component info(String key, Object... args) {
        return Component.translatable("guild.zalvoro.market." + key, args)
                .withStyle(ChatFormatting.GOLD);
    }

    private static boolean inGuild(ServerPlayer p) {
        return GuildSavedData.get(p.server).getGuildOf(p.getUUID()) != null;
    }

    /**
     * Lists the whole main-hand stack at the given price. Checks run before the hand is touched,
     * so a refused listing leaves the inventory unchanged.
     */
    private static Component list(ServerPlayer p, long price) {
        if (!inGuild(p)) return error("no_guild");
        ItemStack hand = p.getMainHandItem();
        if (hand.isEmpty()) return error("empty_hand");
        if (price <= 0 || price > MAX_PRICE) return error("bad_price");

        GuildMarket m = get(p.server);
        // Counts every open listing by this seller across the market. The cap of 12 is checked
        // before adding, so a seller can reach exactly 12.
        long mine = m.listings.stream().filter(l -> l.seller().equals(p.getUUID())).count();
        if (mine >= MAX_PER_SELLER) return error("too_many", MAX_PER_SELLER);

        // The copy is taken before the slot is cleared, because the escrowed stack must not share
        // the object that was in the hand.
        ItemStack stack = hand.copy();
        // Move the held stack from the hand into escrow.
        p.getInventory().setItem(p.getInventory().selected, ItemStack.EMPTY);
        // Ids only grow and are never reused, so a client holding a stale id gets "gone" instead
        // of another listing.
        m.listings.add(new Listing(m.nextId++, p.getUUID(), p.getGameProfile().getName(),
                stack, price, System.currentTimeMillis()));
        m.setDirty();

        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.VILLAGER_WORK_CARTOGRAPHER, SoundSource.PLAYERS, 0.7F, 1.2F);
        return info("listed", stack.getCount(), stack.getHoverName(), Economy.format(price));
    }

    /** Give an item back, dropping it at the player's feet if their inventory is full. */
    private static void give(ServerPlayer p, ItemStack stack) {
        if (!p.getInventory().add(stack)) p.drop(stack, false);
    }

    private static Component buy(ServerPlayer p, long id) {
        if (!inGuild(p)) return error("no_guild");
        GuildMarket m = get(p.server);
        Listing l = m.find(id);
        if (l == null) return error("gone");
        if (l.seller().equals(p.getUUID())) return error("own");
        // Payment is taken first. If it fails, nothing else has changed and the listing stays.
        if (!Economy.spend(p, l.price())) return error("poor", Economy.format(l.price()));

        // Take the listing off the market before handing the item over.
        m.listings.remove(l);
        m.setDirty();
        give(p, l.stack().copy());

        long tax = tax(l.price());
        // With a price of 1000 the tax is 50 and the seller earns 950. The tax is computed even
        // when the seller has no guild, and is then not paid to anyone.
        long earned = l.price() - tax;

        // The tax goes to the seller's current guild, if they are in one.
        GuildSavedData guilds = GuildSavedData.get(p.server);
        Guild g = guilds.getGuildOf(l.seller());
        // A zero tax (prices under 10) writes no treasury entry or history line.
        if (g != null && tax > 0) {
            g.setTreasury(g.getTreasury() + tax);
            g.log(Guild.HistoryType.MARKET_TAX, l.sellerName(),
                    l.stack().getHoverName().getString(), tax);
            guilds.setDirty();
        }

        // The seller may be online or not. Either way the gold goes into their GLOBAL purse, never
        // a guild treasury.
        ServerPlayer seller = p.server.getPlayerList().getPlayer(l.seller());
        Component itemName = l.stack().getHoverName();
        if (seller != null) {
            Economy.addGold(seller, earned, true);
            seller.sendSystemMessage(info("sold", l.stack().getCount(), itemName,
                    p.getGameProfile().getName(), Economy.format(earned)));
        } else {
            // Offline earnings pile up per seller. Index 0 is the gold and index 1 is the number
            // of sales, and both are paid and cleared together on the next login.
            long[] owed = m.pending.computeIfAbsent(l.seller(), k -> new long[2]);
            owed[0] += earned;
            owed[1] += 1;
        }

        p.level().playSound(null, p.getX(), p.getY(), p.getZ(),
                SoundEvents.VILLAGER_YES, SoundSource.PLAYERS, 0.7F, 1.0F);
        return info("bought", l.stack().getCount(), itemName, Economy.format(l.price()));
    }

    /**
     * Cancelling needs no guild membership, so a seller who left their guild can still take back
     * their items.
     */
    private static Component cancel(ServerPlayer p, long id) {
        GuildMarket m = get(p.server);
        Listing l = m.find(id);
        if (l == null) return error("gone");
        if (!l.seller().equals(p.getUUID())) return error("not_yours");
        m.listings.remove(l);
        m.setDirty();
        give(p, l.stack().copy());
        return info("cancelled", l.stack().getCount(), l.stack().getHoverName());
    }

    /* ------------------------------------------------------------------ *
     *  Pending sale notices
     * ------------------------------------------------------------------ */

    /** A seller sold something while offline: pay them out when they come back. */
    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // The pending entry is removed before paying, so a second login event can't pay twice.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        GuildMarket m = get(p.server);
        long[] owed = m.pending.remove(p.getUUID());
        if (owed == null) return;
        m.setDirty();
        Economy.addGold(p, owed[0], true);
        p.sendSystemMessage(info("sold_offline", owed[1], Economy.format(owed[0])));
    }

    /* ------------------------------------------------------------------ *
     *  Sync
     * ------------------------------------------------------------------ */

    public static void sync(ServerPlayer p, @Nullable Component message) {
        // The message is optional, so a null message syncs the list with no text.
        PacketDistributor.sendToPlayer(p,
                new GuildMarketSyncPayload(view(p), Optional.ofNullable(message)));
    }

    private static CompoundTag view(ServerPlayer p) {
        GuildMarket m = get(p.server);
        CompoundTag tag = new CompoundTag();
        tag.putDouble("tax", TAX);
        tag.putInt("max", MAX_PER_SELLER);
        ListTag out = new ListTag();
        // Newest first, capped at SENT rows.
        for (int i = m.listings.size() - 1; i >= 0 && out.size() < SENT; i--) {
            Listing l = m.listings.get(i);
            CompoundTag t = new CompoundTag();
            t.putLong("id", l.id());
            t.putString("seller", l.sellerName());
            // Only the seller's name and a "mine" flag reach the client. The seller's UUID stays
            // on the server.
            t.putBoolean("mine", l.seller().equals(p.getUUID()));
            t.putLong("price", l.price());
            t.putLong("time", l.time());
            t.put("item", l.stack().save(p.registryAccess()));
            out.add(t);
        }
        tag.put("listings", out);
        return tag;
    }

    /* ------------------------------------------------------------------ *
     *  Persistence
     * ------------------------------------------------------------------ */

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("nextId", nextId);
        ListTag list = new ListTag();
        for (Listing l : listings) {
            CompoundTag t = new CompoundTag();
            t.putLong("id", l.id());
            t.putUUID("seller", l.seller());
            t.putString("sellerName", l.sellerName());
            t.put("item", l.stack().save(registries));
            t.putLong("price", l.price());
            t.putLong("time", l.time());
            list.add(t);
        }
        tag.put("listings", list);

        ListTag owed = new ListTag();
        pending.forEach((uuid, v) -> {
            CompoundTag t = new CompoundTag();
            t.putUUID("seller", uuid);
            t.putLong("gold", v[0]);
            t.putLong("sales", v[1]);
            owed.add(t);
        });
        tag.put("pending", owed);
        return tag;
    }

    public static GuildMarket load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildMarket m = new GuildMarket();
        // Clamped to at least 1, so missing or corrupt data can't start the counter at 0 or below.
        m.nextId = Math.max(1, tag.getLong("nextId"));
        // Type 10 is the compound tag, so only compound entries are read.
        ListTag list = tag.getList("listings", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag t = list.getCompound(i);
            ItemStack stack = ItemStack.parseOptional(registries, t.getCompound("item"));
            // Skip a listing whose item no longer loads.
            if (stack.isEmpty()) continue;
            m.listings.add(new Listing(t.getLong("id"), t.getUUID("seller"), t.getString("sellerName"),
                    stack, t.getLong("price"), t.getLong("time")));
        }
        ListTag owed = tag.getList("pending", 10);
        for (int i = 0; i < owed.size(); i++) {
            CompoundTag t = owed.getCompound(i);
            // Duplicate sellers in the saved list overwrite each other; the last entry wins.
            m.pending.put(t.getUUID("seller"),
                    new long[] { t.getLong("gold"), t.getLong("sales") });
        }
        return m;
    }
}
