/*
 * Runs the server side of a shared exploration map. Once a second, each player in a dimension
 * without a ceiling marks nearby loaded chunks as explored and stores their terrain summaries in
 * the atlas. Every second second, the structure starts around that player are also checked for a
 * sighting. Discoveries and waypoint edits force a mark resend to every online member of the
 * player's circle, while a slower poll resends only when the mark hash has changed. Fog data flows
 * on request: the client names regions with hashes and gets back only those whose explored cells
 * differ, paced by a per-player token bucket. The per-player maps LAST_MARKS, BUDGET and
 * MATES_SENT hold this sync state and are cleared on logout.
 */
package com.zalvoro.map;

import com.zalvoro.dwarf.village.DwarfHoldPiece;
import com.zalvoro.guild.Guild;
import com.zalvoro.guild.GuildSavedData;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.network.payload.GuildMatesPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.MapRegionPayload;
import com.zalvoro.network.payload.MapRequestPayload;
import com.zalvoro.network.payload.WaypointActionPayload;
import com.zalvoro.rpg.IntroQuests;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** All the glue: tick exploration, structure discovery, the throttled fog sync, and payload handlers.
 *  Every rule lives here or in {@link WorldAtlas}. */
public final class MapService {

    private MapService() {}

    /** Exploration reach in chunks around the player. */
    public static final int RADIUS = 6;

    /** Structures never marked on the map. Matched against the structure key's path. */
    private static final Set<String> HIDDEN = Set.of(
            "mineshaft", "mineshaft_mesa", "stronghold", "ancient_city", "trial_chambers", "buried_treasure",
            "fortress", "bastion_remnant", "nether_fossil", "trail_ruins");

    /** Per-player last-sent mark-set hash + fog rate budget. */
    private static final Map<UUID, Integer> LAST_MARKS = new HashMap<>();
    /**
     * Index 0 holds the available tokens, capped at 128, and index 1 holds the time of the last
     * refill. A bucket is created full on a player's first request.
     */
    private static final Map<UUID, double[]> BUDGET = new HashMap<>(); // rate tokens, t-millis

    /**
     * Yields the dimension key's location string, such as "minecraft:overworld". It is used both
     * as the atlas dimension key and in payloads sent to clients.
     */
    public static String dimId(Level level) { return level.dimension().location().toString(); }

    /** The player's sharing circle: themselves plus their guild, if any. */
    public static Set<UUID> circle(MinecraftServer server, UUID player) {
        Set<UUID> out = new HashSet<>();
        out.add(player);
        // A guild's member set includes the player, and the HashSet keeps each UUID once, so the
        // circle is never empty.
        Guild g = GuildSavedData.get(server).getGuildOf(player);
        if (g != null) out.addAll(g.getMembers().keySet());
        return out;
    }

    /** Once a second: explore, discover, and sync. */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        int tick = server.getTickCount();
        // The server runs 20 ticks a second, so everything below runs once a second. Discovery
        // runs on ticks divisible by 40 and the mark poll on ticks where tick % 40 is 20, so the
        // two alternate seconds and never share a tick.
        if (tick % 20 != 0) return;

        WorldAtlas atlas = WorldAtlas.get(server);
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            ServerLevel level = player.serverLevel();
            // Dimensions with a ceiling get no exploration or discovery, but marks and mate
            // positions are still synced there.
            if (!level.dimensionType().hasCeiling()) {
                explore(player, level, atlas, tick);
                if (tick % 40 == 0) discover(player, level, atlas);
            }
            if (tick % 40 == 20) sendMarks(player, false); // marks change on discovery/sharing events; this is the safety poll
            sendMates(player);
        }
    }

    /** Players last sent a non-empty mate list, so an emptied circle is cleared exactly once. */
    private static final Set<UUID> MATES_SENT = new HashSet<>();

    /** 1Hz: push live positions of the player's online guild mates. Only sends when there's something to
     *  show (or to clear). */
    private static void sendMates(ServerPlayer player) {
        MinecraftServer server = player.server;
        Guild g = GuildSavedData.get(server).getGuildOf(player.getUUID());
        List<GuildMatesPayload.Mate> out = new ArrayList<>();
        if (g != null) {
            for (UUID id : g.getMembers().keySet()) {
                // The player's own id maps to null so they are not listed among their mates.
                // Offline members also come back null from getPlayer, and spectators are dropped
                // on the next line.
                ServerPlayer mate = id.equals(player.getUUID()) ? null : server.getPlayerList().getPlayer(id);
                if (mate != null && !mate.isSpectator()) {
                    out.add(new GuildMatesPayload.Mate(id, mate.getGameProfile().getName(),
                            dimId(mate.level()), mate.getBlockX(), mate.getBlockZ()));
                }
            }
        }
        // With an empty list, a send happens only if the player was in MATES_SENT. The remove both
        // tests and clears that flag, so the empty list goes out once. A non-empty list is sent
        // every second and sets the flag again.
        if (out.isEmpty() && !MATES_SENT.remove(player.getUUID())) return; // nothing to show, nothing to dispel
        if (!out.isEmpty()) MATES_SENT.add(player.getUUID());
        PacketDistributor.sendToPlayer(player, new GuildMatesPayload(out));
    }

    private static void explore(ServerPlayer player, ServerLevel level, WorldAtlas atlas, int tick) {
        String dim = dimId(level);
        ChunkPos origin = player.chunkPosition();
        for (int dz = -RADIUS; dz <= RADIUS; dz++) {
            for (int dx = -RADIUS; dx <= RADIUS; dx++) {
                // Trims the 13×13 square to a rough disc. For example, (6,2) gives 40 and is kept,
                // (5,4) gives 41 and is kept, and (6,3) gives 45 and is skipped.
                if (dx * dx + dz * dz > 42) continue;
                int cx = origin.x + dx;
                int cz = origin.z + dz;
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue; // NEVER force generation just to look
                // Chunks the player is standing in re-summarize every ~10s (terrain changes); everything else
                // only on first sight.
                boolean standing = Math.abs(dx) <= 1 && Math.abs(dz) <= 1 && tick % 200 == 0;
                // A summary is taken for a chunk the atlas lacks, or for the 3×3 around the player
                // on every tenth one-second pass.
                if (standing || !atlas.hasChunk(dim, cx, cz)) atlas.putChunk(dim, cx, cz, MapTerrain.summarize(level, chunk));
                // Runs for every loaded chunk in the disc, whether or not it was re-summarized.
                // This is what makes the cell count as explored for this player.
                atlas.explore(player.getUUID(), dim, cx, cz);
            }
        }
    }

    /**
     * Each chunk in the 3×3 around the player lists references to structure start chunks. Each
     * start is looked up, tested for proximity, and recorded once under an id made of the
     * structure key and the start chunk key.
     */
    private static void discover(ServerPlayer player, ServerLevel level, WorldAtlas atlas) {
        String dim = dimId(level);
        BlockPos at = player.blockPosition();
        ChunkPos pc = player.chunkPosition();
        Registry<Structure> registry = level.registryAccess().registryOrThrow(Registries.STRUCTURE);
        // Several neighbouring chunks can reference the same start, so this keeps one pass from
        // handling a start twice.
        Set<String> seen = new HashSet<>();
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                LevelChunk chunk = level.getChunkSource().getChunkNow(pc.x + dx, pc.z + dz);
                if (chunk == null) continue;
                for (Map.Entry<Structure, LongSet> e : chunk.getAllReferences().entrySet()) {
                    Structure structure = e.getKey();
                    ResourceLocation structId = registry.getKey(structure);
                    if (structId == null || HIDDEN.contains(structId.getPath())) continue;
                    LongIterator it = e.getValue().iterator();
                    while (it.hasNext()) {
                        long startKey = it.next();
                        // The start chunk must itself be loaded already, or the reference is
                        // skipped until a later pass.
                        LevelChunk startChunk = level.getChunkSource().getChunkNow(ChunkPos.getX(startKey), ChunkPos.getZ(startKey));
                        if (startChunk == null) continue;
                        StructureStart start = startChunk.getStartForStructure(structure);
                        if (start == null || !start.isValid()) continue;
                        // Produces ids like "minecraft:village_plains@" followed by the packed
                        // chunk long. Two starts of the same structure type therefore stay
                        // distinct.
                        String id = structId + "@" + startKey;
                        if (seen.contains(id) || atlas.discovered(dim, id, player.getUUID())) continue;
                        BoundingBox box = start.getBoundingBox();
                        if (!box.inflatedBy(16).isInside(at)) continue; // not near enough to its footprint to count as sighted
                        seen.add(id);

                        String category = category(structId);
                        BlockPos marker = box.getCenter();
                        // A dwarf hold is marked at its gate rather than its bounding-box centre.
                        if (!start.getPieces().isEmpty() && start.getPieces().get(0) instanceof DwarfHoldPiece hold) {
                            marker = hold.gate();
                        } else {
                            // Settlements always count; anything else only once it reaches near the surface.
                            int surface = level.getHeight(Heightmap.Types.WORLD_SURFACE, marker.getX(), marker.getZ());
                            boolean village = category.equals("village") || category.equals("lizard_village")
                                    || category.equals("castle") || category.equals("dwarf_hold")
                                    || category.equals("dragon_lair") || category.equals("elf_city")
                                    || category.equals("lycan_village") || category.equals("quagoa_village")
                                    || category.equals("ferrat_city");
                            // Example: with a surface of 70, a box topping out at 67 (67 < 68) is
                            // skipped, while one reaching 68 counts. A skipped start is already in
                            // seen, so it is retried only on a later pass.
                            if (!village && box.maxY() < surface - 2) continue;
                        }
                        // The quest hook, chat message and circle refresh below run only when
                        // atlas.discover returns true.
                        if (atlas.discover(dim, id, structId.toString(), category, marker.getX(), marker.getZ(), player.getUUID())) {
                            IntroQuests.onDiscover(player,
                                    structId.getPath().endsWith("_camp") ? "tribe_camp" : category);
                            player.displayClientMessage(Component.translatable("message.zalvoro.map.discovered",
                                    Component.translatable("map.zalvoro.place." + category))
                                    .withStyle(ChatFormatting.GOLD), true);
                            // Forced sends skip the hash comparison, so every online circle member
                            // gets the new place at once.
                            for (UUID mate : circle(player.server, player.getUUID())) {
                                ServerPlayer mp = player.server.getPlayerList().getPlayer(mate);
                                if (mp != null) sendMarks(mp, true);
                            }
                        }
                    }
                }
            }
        }
    }

    /** Normalizer: a short human category for any structure id, so modpack villages and outposts classify
     *  like their vanilla cousins. */
    public static String category(ResourceLocation id) {
        // The first match wins, so order matters. "ruined_dwarf" is tested before "dwarf",
        // "human_village" before "village", and "ruined_portal" before "ruin". For example,
        // "village_plains" gives "village" and "ruined_dwarf_hall" gives "ruins".
        String p = id.getPath();
        if (p.contains("lizard")) return "lizard_village";
        if (p.contains("elf_city")) return "elf_city";
        if (p.contains("lycan")) return "lycan_village";
        if (p.contains("quagoa")) return "quagoa_village";
        if (p.contains("ferrat_city")) return "ferrat_city";
        if (p.contains("ruined_dwarf")) return "ruins";
        if (p.contains("dwarf")) return "dwarf_hold";
        if (p.contains("dragon")) return "dragon_lair";
        if (p.contains("human_village") || p.contains("castle")) return "castle";
        if (p.contains("village")) return "village";
        if (p.contains("outpost")) return "outpost";
        if (p.contains("pyramid") || p.contains("temple")) return "temple";
        if (p.contains("swamp_hut") || p.contains("witch")) return "witch_hut";
        if (p.contains("igloo")) return "igloo";
        if (p.contains("ruined_portal")) return "ruined_portal";
        if (p.contains("shipwreck")) return "shipwreck";
        if (p.contains("ruin")) return "ruins";
        if (p.contains("mansion")) return "mansion";
        if (p.contains("monument")) return "monument";
        return "other";
    }

    // ── sync out ─────────────────────────────────────────────────────────────────

    /** Build the player's full mark set: places and waypoints of their circle, plus their quest objectives. */
    public static MapMarksPayload marks(ServerPlayer player) {
        MinecraftServer server = player.server;
        WorldAtlas atlas = WorldAtlas.get(server);
        Set<UUID> circle = circle(server, player.getUUID());
        List<MapMarksPayload.Place> places = new ArrayList<>();
        // Each map key becomes the place id sent to the client. Which structures appear is decided
        // by atlas.visibleStructures for the whole circle.
        for (Map.Entry<String, WorldAtlas.Structure> e : atlas.visibleStructures(circle)) {
            WorldAtlas.Structure s = e.getValue();
            places.add(new MapMarksPayload.Place(e.getKey(), s.category(), s.id(), s.x(), s.z()));
        }
        List<MapMarksPayload.Waypoint> wps = new ArrayList<>();
        // Waypoints of every circle member are included. The boolean marks those the receiving
        // player owns.
        for (UUID owner : circle) {
            for (WorldAtlas.Waypoint w : atlas.waypointsOf(owner)) {
                wps.add(new MapMarksPayload.Waypoint(w.id(), w.ownerName(), w.owner().equals(player.getUUID()),
                        w.name(), w.dim(), w.x(), w.y(), w.z(), w.color()));
            }
        }
        // The player's active quest objectives with their exact locations.
        List<MapMarksPayload.Objective> objectives = new ArrayList<>();
        // Each quest source may return null when there is no active objective, and addObjective
        // then adds nothing.
        addObjective(objectives, "hunt", HuntQuests.objective(player.getUUID()));
        addObjective(objectives, "defense", DefenseQuests.objective(player.getUUID()));
        return new MapMarksPayload(places, wps, objectives);
    }

    private static void addObjective(List<MapMarksPayload.Objective> out, String kind,
                                     Map.Entry<ResourceKey<Level>, BlockPos> pos) {
        if (pos == null) return;
        out.add(new MapMarksPayload.Objective(kind, pos.getKey().location().toString(),
                pos.getValue().getX(), pos.getValue().getY(), pos.getValue().getZ()));
    }

    /** Send marks only when changed (or forced). */
    public static void sendMarks(ServerPlayer player, boolean force) {
        // The full payload is built on every call, even when the hash comparison then suppresses
        // sending.
        MapMarksPayload payload = marks(player);
        // A hash equal to the stored one means no send unless forced.
        int hash = Objects.hash(payload.places(), payload.waypoints(), payload.objectives());
        Integer last = LAST_MARKS.get(player.getUUID());
        if (!force && last != null && last == hash) return;
        // The hash is stored on forced sends too, so the next poll compares against what the
        // client actually received.
        LAST_MARKS.put(player.getUUID(), hash);
        PacketDistributor.sendToPlayer(player, payload);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Login always sends a fresh mark set, regardless of any hash stored earlier.
        if (event.getEntity() instanceof ServerPlayer sp) sendMarks(sp, true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        LAST_MARKS.remove(event.getEntity().getUUID());
        BUDGET.remove(event.getEntity().getUUID());
        MATES_SENT.remove(event.getEntity().getUUID());
    }

    // ── sync in ──────────────────────────────────────────────────────────────────

    /** Client asked for fog bytes: diff-sync what they lack, rate-limited. */
    public static void handleRequest(MapRequestPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        // The marks flag lets the client force a full mark resend alongside its fog request.
        if (payload.marks()) sendMarks(player, true);

        WorldAtlas atlas = WorldAtlas.get(player.server);
        Set<UUID> circle = circle(player.server, player.getUUID());
        long[] regions = payload.regions();
        long[] hashes = payload.hashes();
        // Rate limit: at most 64 regions per request. Tokens accrue at 64/s up to a 2s burst.
        double[] bucket = BUDGET.computeIfAbsent(player.getUUID(), u -> new double[]{128, System.currentTimeMillis()});
        long now = System.currentTimeMillis();
        // Refills at 64 tokens per second of elapsed time. Example: 10 tokens after a 500 ms gap
        // become 10 + 500 × 64 / 1000 = 42.
        bucket[0] = Math.min(128, bucket[0] + (now - bucket[1]) * 64 / 1000.0);
        bucket[1] = now;

        // Only the first 64 listed regions are considered. Each costs one token whether it is sent
        // or found in sync, and the loop stops as soon as fewer than one token remains.
        for (int i = 0; i < Math.min(64, regions.length); i++) {
            if (bucket[0] < 1) break;
            bucket[0] -= 1;
            long key = regions[i];
            WorldAtlas.Region region = atlas.region(payload.dim(), key);
            // Only cells both explored by the circle and present in the atlas are sent, in ascending cell order.
            long[] explored = atlas.exploredMask(circle, payload.dim(), key);
            ByteArrayOutputStream wire = new ByteArrayOutputStream();
            // A region absent from the atlas zeroes the whole mask, so the reply carries no
            // explored cells and no bytes.
            for (int w = 0; w < explored.length; w++) explored[w] &= region == null ? 0L : region.present[w];
            if (region != null) {
                for (int index = 0; index < 1024; index++) {
                    // index >> 6 picks the 64-bit word and index & 63 picks the bit, so cell 70 is
                    // bit 6 of word 1.
                    if ((explored[index >> 6] & (1L << (index & 63))) == 0) continue;
                    // Copies one chunk summary of MapTerrain.BYTES bytes from offset index ×
                    // BYTES. The packed stream therefore holds only masked cells, in index order.
                    wire.write(region.cells, index * MapTerrain.BYTES, MapTerrain.BYTES);
                }
            }
            byte[] cells = wire.toByteArray();
            // A client hash of 0 means "unknown". regionHash never returns 0, so a zero always
            // triggers a send. A hash array shorter than the region list is treated the same way
            // for the extra regions.
            if (i < hashes.length && hashes[i] != 0 && hashes[i] == regionHash(explored, cells)) continue; // in sync
            PacketDistributor.sendToPlayer(player, new MapRegionPayload(payload.dim(), key, explored, cells));
        }
    }

    /** FNV-1a-style hash over the mask then the bytes, never 0. */
    public static long regionHash(long[] mask, byte[] cells) {
        // Starts from the 64-bit FNV offset basis and multiplies by the FNV prime. Mask words are
        // folded in whole, not byte by byte. Each cell byte is sign-extended before the XOR, so a
        // client must compute it the same way to match.
        long h = 1469598103934665603L;
        for (long word : mask) h = (h ^ word) * 0x100000001B3L;
        for (byte b : cells) h = (h ^ b) * 0x100000001B3L;
        // Maps 0 to 1 so that 0 stays free to mean "no hash" in requests.
        return h == 0 ? 1 : h;
    }

    /** A waypoint add/rename/delete from the map screen. */
    public static void handleWaypoint(WaypointActionPayload payload, IPayloadContext ctx) {
        if (!(ctx.player() instanceof ServerPlayer player)) return;
        WorldAtlas atlas = WorldAtlas.get(player.server);
        String name = payload.name().strip();
        // Example: "  Home  " becomes "Home", names longer than 32 characters are cut to 32, and a
        // blank name becomes "?".
        if (name.length() > 32) name = name.substring(0, 32);
        if (name.isEmpty()) name = "?";
        // floorMod keeps the colour in 0..7 even for negative input, so -1 becomes 7 and 9 becomes
        // 1.
        int color = Math.floorMod(payload.color(), 8);

        // Action 0 adds, 1 removes, and 2 renames and recolours. Any other code changes nothing.
        boolean changed = switch (payload.action()) {
            case 0 -> {
                // Reject coordinates outside the world: a marker is a place in the world, not arbitrary numbers.
                if (Math.abs(payload.x()) > 30_000_000 || Math.abs(payload.z()) > 30_000_000) yield false;
                WorldAtlas.Waypoint w = atlas.addWaypoint(player.getUUID(), player.getGameProfile().getName(),
                        name, payload.dim(), payload.x(), payload.y(), payload.z(), color);
                // A null result from addWaypoint means nothing was added. The player is told so,
                // with 100 passed as the message argument.
                if (w == null) player.displayClientMessage(Component.translatable(
                        "message.zalvoro.map.too_many", 100)
                        .withStyle(ChatFormatting.RED), true);
                yield w != null;
            }
            // Remove and rename each report whether anything changed, and that decides the refresh
            // below.
            case 1 -> atlas.removeWaypoint(player.getUUID(), payload.id());
            case 2 -> atlas.renameWaypoint(player.getUUID(), payload.id(), name, color);
            default -> false;
        };
        if (!changed) return;
        // Refresh the whole circle: this is a group notebook.
        for (UUID mate : circle(player.server, player.getUUID())) {
            ServerPlayer mp = player.server.getPlayerList().getPlayer(mate);
            if (mp != null) sendMarks(mp, true);
        }
    }
}
