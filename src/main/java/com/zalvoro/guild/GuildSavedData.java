/*
 * Keeps every guild, plus gold and items owed to players, in one saved-data object stored with the
 * overworld, alongside two lookup maps (player to guild id, and dimension plus chunk to guild id).
 * The member and claim methods change the Guild and the matching lookup map together, then mark
 * the data dirty so it gets written out. Save writes only the guilds and the owed gold and items;
 * load rebuilds both lookup maps from each loaded guild's members and claims. Owed gold and items
 * build up through the add methods, and each take method removes a player's whole entry at once.
 */
package com.zalvoro.guild;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-wide persistence for guilds (stored in the overworld data storage). All guild state lives
 * here; a reverse index (player -> guild, chunk -> guild) is rebuilt on load for fast lookups.
 */
public class GuildSavedData extends SavedData {

    private static final String NAME = "zalvoro_guilds";

    /**
     * Insertion order is kept, so all() and save walk guilds in the order they were created or
     * loaded.
     */
    private final Map<UUID, Guild> guilds = new LinkedHashMap<>();
    /**
     * Not saved; rebuilt in load from each guild's member keys.
     */
    private final Map<UUID, UUID> playerToGuild = new HashMap<>();
    /**
     * Not saved; per dimension, the chunk's packed long key maps to the owning guild id.
     */
    private final Map<ResourceKey<Level>, Map<Long, UUID>> claimIndex = new HashMap<>();
    /** Gold owed to a player, paid out on their next login. */
    private final Map<UUID, Long> pendingGold = new HashMap<>();
    /** Items owed to a player. Keyed by player, then item id -> count. */
    private final Map<UUID, Map<String, Integer>> pendingItems = new HashMap<>();

    /**
     * Returns the instance held by the overworld data storage, building it empty or through load
     * the first time it is asked for.
     */
    public static GuildSavedData get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(GuildSavedData::new, GuildSavedData::load), NAME);
    }

    public Collection<Guild> all() { return guilds.values(); }

    @Nullable
    public Guild getGuild(UUID guildId) { return guilds.get(guildId); }

    @Nullable
    public Guild getGuildOf(UUID player) {
        UUID gid = playerToGuild.get(player);
        // Also returns null when the index still names a guild id that is no longer in guilds.
        return gid == null ? null : guilds.get(gid);
    }

    @Nullable
    public Guild findByName(String name) {
        // Linear scan, ignoring case; with two matching names the earlier-inserted guild wins.
        for (Guild g : guilds.values()) if (g.getName().equalsIgnoreCase(name)) return g;
        return null;
    }

    public boolean sameGuild(UUID a, UUID b) {
        // Two guildless players are never the same guild, because ga must be non-null; a player
        // compared with itself is true only if in a guild.
        UUID ga = playerToGuild.get(a);
        return ga != null && ga.equals(playerToGuild.get(b));
    }

    public Guild create(String name, UUID master, String masterName) {
        Guild g = new Guild(UUID.randomUUID(), name);
        g.setMember(master, masterName, Guild.Rank.MASTER);
        guilds.put(g.getId(), g);
        // Indexing the master here lets getGuildOf find the new guild at once.
        playerToGuild.put(master, g.getId());
        setDirty();
        return g;
    }

    public void addMember(Guild g, UUID player, String name) {
        g.setMember(player, name, Guild.Rank.MEMBER);
        playerToGuild.put(player, g.getId());
        setDirty();
    }

    public void removeMember(Guild g, UUID player) {
        g.removeMember(player);
        playerToGuild.remove(player);
        setDirty();
    }

    public void disband(Guild g) {
        // Member and claim entries are cleared from the indexes using the guild's own sets, before
        // the guild itself is dropped.
        for (UUID m : g.getMembers().keySet()) playerToGuild.remove(m);
        g.getClaims().forEach((dim, chunks) -> {
            Map<Long, UUID> index = claimIndex.get(dim);
            if (index != null) for (long c : chunks) index.remove(c);
        });
        guilds.remove(g.getId());
        setDirty();
    }

    /* ---- Chunk claims ---- */

    @Nullable
    public Guild claimOwner(ResourceKey<Level> dim, ChunkPos chunk) {
        Map<Long, UUID> index = claimIndex.get(dim);
        if (index == null) return null;
        UUID gid = index.get(chunk.toLong());
        return gid == null ? null : guilds.get(gid);
    }

    public void claim(Guild g, ResourceKey<Level> dim, ChunkPos chunk) {
        g.addClaim(dim, chunk.toLong());
        // put overwrites any previous owner of that chunk in the index, without touching the other
        // guild's own claim set.
        claimIndex.computeIfAbsent(dim, d -> new HashMap<>()).put(chunk.toLong(), g.getId());
        setDirty();
    }

    public void unclaim(Guild g, ResourceKey<Level> dim, ChunkPos chunk) {
        g.removeClaim(dim, chunk.toLong());
        Map<Long, UUID> index = claimIndex.get(dim);
        if (index != null) index.remove(chunk.toLong());
        setDirty();
    }

    /** Credits gold to a player that should be paid out the next time they log in. */
    public void addPending(UUID player, long amount) {
        // Sums with any earlier debt: owing 100 and then adding 50 leaves 150.
        pendingGold.merge(player, amount, Long::sum);
        setDirty();
    }

    /** Removes and returns any gold owed to a player (used on login to pay them out). */
    public long takePending(UUID player) {
        // Removing the entry means the gold is paid out only once; with nothing owed it returns 0
        // and leaves the dirty flag alone.
        Long v = pendingGold.remove(player);
        if (v != null) setDirty();
        return v == null ? 0L : v;
    }

    /** Owes a player items, paid on their next login. */
    public void addPendingItems(UUID player, String itemId, int count) {
        // Zero or negative counts are ignored, so no empty entries get stored.
        if (count <= 0) return;
        // Same item ids add up: 3 and then 2 of one id gives 5.
        pendingItems.computeIfAbsent(player, k -> new LinkedHashMap<>()).merge(itemId, count, Integer::sum);
        setDirty();
    }

    /** Removes and returns everything owed to a player, item id -> count. */
    public Map<String, Integer> takePendingItems(UUID player) {
        Map<String, Integer> v = pendingItems.remove(player);
        if (v != null) setDirty();
        // An immutable empty map stands for nothing owed.
        return v == null ? Map.of() : v;
    }

    /* ---- NBT ---- */

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag list = new ListTag();
        // Guild.save carries members and claims, which is all load needs to rebuild both indexes.
        for (Guild g : guilds.values()) list.add(g.save());
        tag.put("guilds", list);
        ListTag pending = new ListTag();
        pendingGold.forEach((uuid, amount) -> {
            CompoundTag p = new CompoundTag();
            p.putUUID("uuid", uuid);
            p.putLong("amount", amount);
            pending.add(p);
        });
        tag.put("pending", pending);
        ListTag items = new ListTag();
        // Flattened to one entry per player and item pair.
        pendingItems.forEach((uuid, map) -> map.forEach((item, count) -> {
            CompoundTag p = new CompoundTag();
            p.putUUID("uuid", uuid);
            p.putString("item", item);
            p.putInt("count", count);
            items.add(p);
        }));
        tag.put("pendingItems", items);
        return tag;
    }

    public static GuildSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        GuildSavedData data = new GuildSavedData();
        // Type 10 is the NBT compound tag, so only compound entries are read.
        ListTag list = tag.getList("guilds", 10);
        for (int i = 0; i < list.size(); i++) {
            Guild g = Guild.load(list.getCompound(i));
            data.guilds.put(g.getId(), g);
            for (UUID m : g.getMembers().keySet()) data.playerToGuild.put(m, g.getId());
            for (Map.Entry<ResourceKey<Level>, Set<Long>> e : g.getClaims().entrySet()) {
                Map<Long, UUID> index = data.claimIndex.computeIfAbsent(e.getKey(), d -> new HashMap<>());
                for (long c : e.getValue()) index.put(c, g.getId());
            }
        }
        ListTag pending = tag.getList("pending", 10);
        for (int i = 0; i < pending.size(); i++) {
            CompoundTag p = pending.getCompound(i);
            data.pendingGold.put(p.getUUID("uuid"), p.getLong("amount"));
        }
        ListTag items = tag.getList("pendingItems", 10);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag p = items.getCompound(i);
            // Entries with no uuid or a non-positive count are skipped; repeated pairs are summed,
            // mirroring addPendingItems.
            if (p.hasUUID("uuid") && p.getInt("count") > 0) {
                data.pendingItems.computeIfAbsent(p.getUUID("uuid"), k -> new LinkedHashMap<>())
                        .merge(p.getString("item"), p.getInt("count"), Integer::sum);
            }
        }
        return data;
    }
}
