/*
 * Keeps a single server-wide map store in the overworld's data storage: terrain snapshots per
 * dimension, explored bitmaps per player, structure discoveries and waypoints per owner. Chunks
 * are grouped into 32×32 regions keyed by a packed region coordinate, and inside a region each
 * chunk gets an index from 0 to 1023 that picks one presence or explored bit and one 32-byte slice
 * of cell data. Every mutator that changes state calls setDirty so the storage writes it out. save
 * flattens the nested maps into four NBT lists and load rebuilds them; get is the entry point that
 * loads or creates the instance.
 */
package com.zalvoro.map;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Server-side world atlas stored in the overworld {@link SavedData}: terrain
 * snapshots, per-player explored bitmaps, discovered structures, and waypoints.
 *
 * <ul>
 *   <li>Terrain and exploration are bucketed into 32×32-chunk regions; each region holds
 *       32 bytes of cell data per chunk.</li>
 *   <li>A structure is visible to a set of players if any of them discovered it.</li>
 *   <li>Exploration bitmaps are keyed by player UUID.</li>
 * </ul>
 */
public class WorldAtlas extends SavedData {
    private static final String NAME = "zalvoro_atlas";
    public static final int REGION_CHUNKS = 32;
    /** Maximum number of waypoints per owner. */
    public static final int MAX_WAYPOINTS = 100;

    /** One region of terrain cells: 1024 presence bits plus 32 bytes of cell data per chunk. */
    public static final class Region {
        /**
         * 16 longs × 64 bits = 1024 bits, one for each chunk of the region.
         */
        public final long[] present = new long[16];
        /**
         * 32768 = 1024 chunks × 32 bytes; chunk index i owns bytes i*32 through i*32+31.
         */
        public final byte[] cells = new byte[32768];
    }

    /**
     * Apart from discoverers the record is fixed; discover adds players to that set in place, and
     * visibleStructures hands out these same objects.
     */
    public record Structure(String id, String category, int x, int z, Set<UUID> discoverers) {}
    public record Waypoint(int id, UUID owner, String ownerName, String name,
                           String dim, int x, int y, int z, int color) {}

    /**
     * Dimension name, then region key from regionKey, then the region's terrain.
     */
    private final Map<String, Map<Long, Region>> terrain = new HashMap<>();
    /**
     * Player, then dimension, then region key, then a 16-long bitmap laid out like Region.present.
     */
    private final Map<UUID, Map<String, Map<Long, long[]>>> explored = new HashMap<>();
    /**
     * Per dimension, keyed by the start key passed to discover, so repeated reports of one
     * structure share a record.
     */
    private final Map<String, Map<String, Structure>> structures = new HashMap<>();
    private final Map<UUID, List<Waypoint>> waypoints = new HashMap<>();
    /**
     * A single counter for all owners, so ids are unique across every owner's list.
     */
    private int nextWaypointId = 1;

    public static WorldAtlas get(MinecraftServer server) {
        // Looks the atlas up in the overworld storage under NAME, loading it with load or creating
        // an empty one, so callers in any dimension get the same instance.
        return server.overworld().getDataStorage().computeIfAbsent(
                new Factory<>(WorldAtlas::new, WorldAtlas::load), NAME);
    }

    public static long regionKey(int chunkX, int chunkZ) {
        // The shift by 5 divides by 32 and rounds toward negative infinity: chunk (-1, 40) falls
        // in region (-1, 1), and chunk 31 still falls in region 0.
        return ChunkPos.asLong(chunkX >> 5, chunkZ >> 5);
    }

    /** Row-major cell index within a region (32 chunks wide). */
    public static int indexInRegion(int chunkX, int chunkZ) {
        // Masking with 31 keeps 0..31 even for negative chunks: chunk (5, 33) gives 1*32+5 = 37,
        // and chunk (-1, 0) gives 31.
        return (chunkZ & 31) * REGION_CHUNKS + (chunkX & 31);
    }

    private static boolean bit(long[] bits, int i) {
        // i>>6 picks the long and i&63 the bit inside it; index 700 is word 10, bit 60.
        return (bits[i >> 6] & (1L << (i & 63))) != 0L;
    }

    private static boolean setBit(long[] bits, int i) {
        long m = 1L << (i & 63);
        boolean was = (bits[i >> 6] & m) != 0L;
        bits[i >> 6] |= m;
        // True only when the bit was clear before, which lets explore tell first visits from
        // repeat ones.
        return !was;
    }

    // ===== terrain =====

    /** Whether a terrain snapshot has been recorded for this chunk. */
    public boolean hasChunk(String dim, int cx, int cz) {
        // Reads go through empty defaults so a query never creates maps.
        Region r = terrain.getOrDefault(dim, Map.of()).get(regionKey(cx, cz));
        return r != null && bit(r.present, indexInRegion(cx, cz));
    }

    public void putChunk(String dim, int cx, int cz, byte[] data) {
        // data must hold at least 32 bytes or arraycopy throws; a second call for the same chunk
        // overwrites the earlier snapshot.
        Region r = terrain.computeIfAbsent(dim, k -> new HashMap<>())
                .computeIfAbsent(regionKey(cx, cz), k -> new Region());
        int i = indexInRegion(cx, cz);
        setBit(r.present, i);
        // For index 37 this fills bytes 1184..1215 of the region.
        System.arraycopy(data, 0, r.cells, i * 32, 32);
        setDirty();
    }

    @Nullable
    public Region region(String dim, long key) {
        // Returns the stored Region itself, or null when no chunk of that region was recorded;
        // chunks without their present bit read as zero cells.
        return terrain.getOrDefault(dim, Map.of()).get(key);
    }

    // ===== exploration =====

    /** Marks a chunk explored by {@code player}. @return true if it was newly explored. */
    public boolean explore(UUID player, String dim, int cx, int cz) {
        long[] bits = explored.computeIfAbsent(player, k -> new HashMap<>())
                .computeIfAbsent(dim, k -> new HashMap<>())
                .computeIfAbsent(regionKey(cx, cz), k -> new long[16]);
        boolean added = setBit(bits, indexInRegion(cx, cz));
        // Only a newly set bit marks the data dirty, so standing in an explored chunk causes no
        // saves.
        if (added) setDirty();
        return added;
    }

    /** Union of explored bits across players for one region. */
    public long[] exploredMask(Iterable<UUID> players, String dim, long key) {
        // A fresh array each call; players without data add nothing, and an empty player list
        // yields an all-zero mask.
        long[] out = new long[16];
        for (UUID p : players) {
            long[] bits = explored.getOrDefault(p, Map.of()).getOrDefault(dim, Map.of()).get(key);
            if (bits != null) {
                for (int i = 0; i < out.length; i++) out[i] |= bits[i];
            }
        }
        return out;
    }

    // ===== structures =====

    /**
     * Registers a structure or adds a discoverer to an existing record.
     * @return true if this discovery added a new discoverer.
     */
    public boolean discover(String dim, String startKey, String id, String category,
                            int x, int z, UUID player) {
        // The first discovery fixes id, category and position; later calls with other values keep
        // the stored ones.
        Structure s = structures.computeIfAbsent(dim, k -> new HashMap<>())
                .computeIfAbsent(startKey, k -> new Structure(id, category, x, z, new HashSet<>()));
        boolean added = s.discoverers().add(player);
        if (added) setDirty();
        return added;
    }

    public boolean discovered(String dim, String startKey, UUID player) {
        Structure s = structures.getOrDefault(dim, Map.of()).get(startKey);
        return s != null && s.discoverers().contains(player);
    }

    /** Structures discovered by anyone in {@code players}. */
    public List<Map.Entry<String, Structure>> visibleStructures(Set<UUID> players) {
        List<Map.Entry<String, Structure>> out = new ArrayList<>();
        // The break adds each structure at most once, however many players in the set found it;
        // order follows hash map iteration.
        structures.forEach((dim, map) -> map.values().forEach(s -> {
            for (UUID p : s.discoverers()) {
                if (players.contains(p)) {
                    out.add(Map.entry(dim, s));
                    break;
                }
            }
        }));
        return out;
    }

    // ===== waypoints =====

    public List<Waypoint> waypointsOf(UUID owner) {
        // Returns the stored list itself, so changes made through it skip setDirty; owners with
        // none get an immutable empty list.
        return waypoints.getOrDefault(owner, List.of());
    }

    /**
     * Adds a waypoint, capped at {@link #MAX_WAYPOINTS} per owner.
     * @return the new waypoint, or {@code null} if the owner is already at capacity.
     */
    @Nullable
    public Waypoint addWaypoint(UUID owner, String ownerName, String name,
                                String dim, int x, int y, int z, int color) {
        List<Waypoint> list = waypoints.computeIfAbsent(owner, k -> new ArrayList<>());
        // The cap is checked before an id is taken, so a refused add doesn't advance
        // nextWaypointId.
        if (list.size() >= MAX_WAYPOINTS) return null;
        Waypoint w = new Waypoint(nextWaypointId++, owner, ownerName, name, dim, x, y, z, color);
        list.add(w);
        setDirty();
        return w;
    }

    public boolean removeWaypoint(UUID owner, int id) {
        List<Waypoint> list = waypoints.get(owner);
        // Matches by id only within this owner's list, so another owner's waypoint with that id is
        // never removed.
        boolean removed = list != null && list.removeIf(w -> w.id() == id);
        if (removed) setDirty();
        return removed;
    }

    public boolean renameWaypoint(UUID owner, int id, String name, int color) {
        List<Waypoint> list = waypoints.get(owner);
        if (list == null) return false;
        for (int i = 0; i < list.size(); i++) {
            Waypoint w = list.get(i);
            if (w.id() == id) {
                // Waypoint is immutable, so a new record replaces it with the same id, owner and
                // position and only name and color changed.
                list.set(i, new Waypoint(w.id(), w.owner(), w.ownerName(), name,
                        w.dim(), w.x(), w.y(), w.z(), color));
                setDirty();
                return true;
            }
        }
        return false;
    }

    // ===== persistence =====

    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag t = new ListTag();
        // One compound per region, holding its dimension, key and the raw arrays.
        terrain.forEach((dim, regions) -> regions.forEach((key, r) -> {
            CompoundTag c = new CompoundTag();
            c.putString("dim", dim);
            c.putLong("key", key);
            c.putLongArray("present", r.present);
            c.putByteArray("cells", r.cells);
            t.add(c);
        }));
        tag.put("terrain", t);

        ListTag e = new ListTag();
        // One entry per player, dimension and region.
        explored.forEach((uuid, dims) -> dims.forEach((dim, regions) -> regions.forEach((key, bits) -> {
            CompoundTag c = new CompoundTag();
            c.putUUID("player", uuid);
            c.putString("dim", dim);
            c.putLong("key", key);
            c.putLongArray("bits", bits);
            e.add(c);
        })));
        tag.put("explored", e);

        ListTag s = new ListTag();
        structures.forEach((dim, map) -> map.forEach((key, st) -> {
            CompoundTag c = new CompoundTag();
            c.putString("dim", dim);
            c.putString("key", key);
            c.putString("id", st.id());
            c.putString("cat", st.category());
            c.putInt("x", st.x());
            c.putInt("z", st.z());
            ListTag who = new ListTag();
            // Each discoverer is written as an int-array UUID tag, which load reads back as
            // TAG_INT_ARRAY.
            for (UUID u : st.discoverers()) who.add(NbtUtils.createUUID(u));
            c.put("who", who);
            s.add(c);
        }));
        tag.put("structures", s);

        ListTag w = new ListTag();
        // The owner map is not stored; each waypoint carries its owner and load regroups by it.
        waypoints.values().forEach(list -> list.forEach(wp -> {
            CompoundTag c = new CompoundTag();
            c.putInt("id", wp.id());
            c.putUUID("owner", wp.owner());
            c.putString("ownerName", wp.ownerName());
            c.putString("name", wp.name());
            c.putString("dim", wp.dim());
            c.putInt("x", wp.x());
            c.putInt("y", wp.y());
            c.putInt("z", wp.z());
            c.putInt("color", wp.color());
            w.add(c);
        }));
        tag.put("waypoints", w);
        // Stored so ids keep rising after a reload instead of reusing old ones.
        tag.putInt("nextWaypoint", nextWaypointId);
        return tag;
    }

    public static WorldAtlas load(CompoundTag tag, HolderLookup.Provider registries) {
        WorldAtlas a = new WorldAtlas();
        // getList returns an empty list when the key is absent, so a tag without these lists loads
        // as an empty atlas.
        for (Tag raw : tag.getList("terrain", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) raw;
            Region r = new Region();
            long[] present = c.getLongArray("present");
            byte[] cells = c.getByteArray("cells");
            // Copies at most the array length: short saved arrays leave the rest zero, long ones
            // are cut, and the Region arrays keep their fixed sizes.
            System.arraycopy(present, 0, r.present, 0, Math.min(present.length, r.present.length));
            System.arraycopy(cells, 0, r.cells, 0, Math.min(cells.length, r.cells.length));
            a.terrain.computeIfAbsent(c.getString("dim"), k -> new HashMap<>())
                    .put(c.getLong("key"), r);
        }
        for (Tag raw : tag.getList("explored", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) raw;
            long[] bits = new long[16];
            long[] saved = c.getLongArray("bits");
            // Bitmaps are always rebuilt at 16 longs, the size setBit and exploredMask index into.
            System.arraycopy(saved, 0, bits, 0, Math.min(saved.length, bits.length));
            a.explored.computeIfAbsent(c.getUUID("player"), k -> new HashMap<>())
                    .computeIfAbsent(c.getString("dim"), k -> new HashMap<>())
                    .put(c.getLong("key"), bits);
        }
        for (Tag raw : tag.getList("structures", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) raw;
            Set<UUID> who = new HashSet<>();
            for (Tag u : c.getList("who", Tag.TAG_INT_ARRAY)) {
                who.add(NbtUtils.loadUUID(u));
            }
            a.structures.computeIfAbsent(c.getString("dim"), k -> new HashMap<>())
                    .put(c.getString("key"), new Structure(c.getString("id"),
                            c.getString("cat"), c.getInt("x"), c.getInt("z"), who));
        }
        for (Tag raw : tag.getList("waypoints", Tag.TAG_COMPOUND)) {
            CompoundTag c = (CompoundTag) raw;
            Waypoint wp = new Waypoint(c.getInt("id"), c.getUUID("owner"), c.getString("ownerName"),
                    c.getString("name"), c.getString("dim"), c.getInt("x"), c.getInt("y"),
                    c.getInt("z"), c.getInt("color"));
            // Waypoints are appended in saved order; the per-owner cap is not enforced on load.
            a.waypoints.computeIfAbsent(wp.owner(), k -> new ArrayList<>()).add(wp);
        }
        // getInt yields 0 for a missing key, and Math.max keeps ids starting at 1 in that case.
        a.nextWaypointId = Math.max(1, tag.getInt("nextWaypoint"));
        return a;
    }
}
