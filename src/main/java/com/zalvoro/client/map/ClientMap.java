package com.zalvoro.client.map;

import com.mojang.blaze3d.platform.NativeImage;
import com.zalvoro.ZalvoRo;
import com.zalvoro.map.MapService;
import com.zalvoro.map.MapTerrain;
import com.zalvoro.network.payload.GuildMatesPayload;
import com.zalvoro.network.payload.MapMarksPayload;
import com.zalvoro.network.payload.MapRegionPayload;
import com.zalvoro.network.payload.MapRequestPayload;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Cache client de la carte : régions terrain (128×128 cellules), points
 * d'intérêt et position des compagnons de guilde. Les textures sont peintes hors du thread
 * de rendu puis uploadées ; les moins récemment utilisées sont libérées.
 */
public final class ClientMap {

    /** Résolution d'une région : 128×128 cellules. */
    public static final int CELLS = 128;

    private ClientMap() {}

    /* --- Régions terrain --- */

    private record Region(byte[] types, byte[] heights, int version) {}

    /**
     * Dimension, then region key from ChunkPos.asLong(rx, rz), then region cells.
     */
    private static final Map<String, Map<Long, Region>> REGIONS = new ConcurrentHashMap<>();
    /** Régions déjà demandées et l'heure de la dernière demande, pour ne pas les redemander trop tôt. */
    private static final Map<String, Long> REQUESTED = new HashMap<>();
    /** Empreinte de chaque région reçue, renvoyée au serveur avec la demande. */
    private static final Map<String, Long> HASHES = new ConcurrentHashMap<>();

    /**
     * Bumped on every stored change; neighbourhoodVersion uses it to notice that a region or its
     * border has changed.
     */
    private static int versionCounter = 1;

    public static volatile List<MapMarksPayload.Place> places = List.of();
    public static volatile List<MapMarksPayload.Waypoint> waypoints = List.of();
    public static volatile List<MapMarksPayload.Objective> objectives = List.of();
    public static volatile List<GuildMatesPayload.Mate> mates = List.of();

    /**
     * Position fluide d'un compagnon in-world (interpolée entre deux ticks), ou le centre du bloc
     * {x, z} du dernier paquet s'il n'est pas chargé.
     */
    public static double[] matePos(GuildMatesPayload.Mate m, float partial) {
        Minecraft mc = Minecraft.getInstance();
        Player p = mc.level == null ? null : mc.level.getPlayerByUUID(m.id());
        if (p != null) {
            return new double[] {
                Mth.lerp(partial, p.xo, p.getX()), Mth.lerp(partial, p.zo, p.getZ())
            };
        }
        return new double[] {m.x() + 0.5, m.z() + 0.5};
    }

    /** Skin réel d'un joueur (onglet in-game si connu, sinon skin par défaut). */
    public static PlayerSkin skinOf(UUID id) {
        ClientPacketListener conn = Minecraft.getInstance().getConnection();
        PlayerInfo info = conn == null ? null : conn.getPlayerInfo(id);
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(id);
    }

    public static void acceptRegion(MapRegionPayload p) {
        // Recorded before the empty check, so an empty answer also has a hash to send with the
        // next request.
        HASHES.put(p.dim() + "|" + p.key(), MapService.regionHash(p.mask(), p.data()));

        boolean empty = true;
        for (long m : p.mask()) {
            empty &= m == 0L;
        }
        // A mask with no bit set means the region has no data, so any cached copy is dropped.
        if (empty) {
            Map<Long, Region> dim = REGIONS.get(p.dim());
            if (dim != null) {
                dim.remove(p.key());
            }
            return;
        }
        byte[] types = new byte[CELLS * CELLS];
        byte[] heights = new byte[CELLS * CELLS];
        int off = 0;
        // 1024 mask bits cover 32×32 chunks of 4×4 cells. Each present chunk holds 32 bytes in
        // mask order: 16 cells as (type, height) pairs. For example, i = 33 gives chunk (1, 1),
        // which covers cells x and z from 4 to 7.
        for (int i = 0; i < 1024; i++) {
            if ((p.mask()[i >> 6] & (1L << (i & 63))) == 0) {
                continue;
            }
            // Short data stops the decoding; cells not yet filled stay 0.
            if (off + 32 > p.data().length) {
                break;
            }
            int chunkX = i % 32;
            int chunkZ = i / 32;
            for (int c = 0; c < 16; c++) {
                int cx = chunkX * 4 + c % 4;
                int cz = chunkZ * 4 + c / 4;
                types[cz * CELLS + cx] = p.data()[off + c * 2];
                heights[cz * CELLS + cx] = p.data()[off + c * 2 + 1];
            }
            off += 32;
        }
        Map<Long, Region> dim = REGIONS.computeIfAbsent(p.dim(), k -> new ConcurrentHashMap<>());
        Region old = dim.get(p.key());
        // Identical content keeps the old version, so no new paint is triggered.
        if (old != null && Arrays.equals(old.types, types) && Arrays.equals(old.heights, heights)) {
            return;
        }
        dim.put(p.key(), new Region(types, heights, versionCounter++));
    }

    public static void acceptMarks(MapMarksPayload p) {
        places = p.places();
        waypoints = p.waypoints();
        objectives = p.objectives();
    }

    public static void clear() {
        REGIONS.clear();
        REQUESTED.clear();
        HASHES.clear();
        places = List.of();
        waypoints = List.of();
        objectives = List.of();
        mates = List.of();
        for (Tex t : TEXTURES.values()) {
            t.release();
        }
        TEXTURES.clear();
    }

    /** Lecteur de cellules pour le peintre. */
    public static MapPainter.Cells cells(String dim) {
        // Holds the dimension map as it is now; if the dimension is absent, this reader sees an
        // empty map even after regions arrive.
        Map<Long, Region> map = REGIONS.getOrDefault(dim, Map.of());
        return new MapPainter.Cells() {
            @Override
            public byte type(int cellX, int cellZ) {
                // floorDiv and floorMod handle negative cells: cellX = -1 falls in region -1,
                // column 127.
                Region r = map.get(ChunkPos.asLong(Math.floorDiv(cellX, CELLS), Math.floorDiv(cellZ, CELLS)));
                return r == null ? (byte) 0 : r.types[Math.floorMod(cellZ, CELLS) * CELLS + Math.floorMod(cellX, CELLS)];
            }

            @Override
            public int height(int cellX, int cellZ) {
                Region r = map.get(ChunkPos.asLong(Math.floorDiv(cellX, CELLS), Math.floorDiv(cellZ, CELLS)));
                // Height 64 is used where no region has been received.
                return r == null
                        ? 64
                        : MapTerrain.decodeHeight(r.heights[Math.floorMod(cellZ, CELLS) * CELLS + Math.floorMod(cellX, CELLS)]);
            }
        };
    }

    /** Signature 3×3 autour d'une région : combine les versions des voisines pour détecter
     *  les changements de bord lorsqu'une région arrive après coup. */
    private static int neighbourhoodVersion(String dim, int rx, int rz) {
        Map<Long, Region> map = REGIONS.getOrDefault(dim, Map.of());
        int v = 0;
        for (int dz = -1; dz <= 1; dz++) {
            for (int dx = -1; dx <= 1; dx++) {
                Region r = map.get(ChunkPos.asLong(rx + dx, rz + dz));
                if (r != null) {
                    // Missing neighbours are skipped, and the order of the neighbours affects the
                    // result.
                    v = v * 31 + r.version;
                }
            }
        }
        return v;
    }

    public static boolean hasRegion(String dim, int rx, int rz) {
        return REGIONS.getOrDefault(dim, Map.of()).containsKey(ChunkPos.asLong(rx, rz));
    }

    /* --- Demandes --- */

    /**
     * Demande au serveur, avec leur empreinte connue, les régions de la liste pas encore
     * demandées ou dont la demande a expiré (30 s ; 4 s pour les régions près du joueur).
     * Plafonné à 32 régions par appel.
     */
    public static void request(String dim, List<long[]> regions, int playerRx, int playerRz, boolean marks) {
        long now = System.currentTimeMillis();
        List<Long> keys = new ArrayList<>();
        for (long[] r : regions) {
            long key = ChunkPos.asLong((int) r[0], (int) r[1]);
            String id = dim + "|" + key;
            // Near means within one region of the player on both axes.
            boolean near = Math.abs(r[0] - playerRx) <= 1 && Math.abs(r[1] - playerRz) <= 1;
            Long last = REQUESTED.get(id);
            // Les régions proches sont redemandées toutes les 4 s, les autres toutes les 30 s.
            if (last != null && now - last < (near ? 4_000 : 30_000)) {
                continue;
            }
            // Marked only when the key is actually added, so regions past the 32 cap stay eligible
            // next call.
            REQUESTED.put(id, now);
            keys.add(key);
            if (keys.size() >= 32) {
                break;
            }
        }
        // A request with no regions is still sent when marks are wanted.
        if (keys.isEmpty() && !marks) {
            return;
        }
        long[] arr = new long[keys.size()];
        long[] hashes = new long[keys.size()];
        for (int i = 0; i < arr.length; i++) {
            arr[i] = keys.get(i);
            // 0 is sent for a region whose hash is unknown.
            hashes[i] = HASHES.getOrDefault(dim + "|" + arr[i], 0L);
        }
        PacketDistributor.sendToServer(new MapRequestPayload(dim, arr, hashes, marks), new CustomPacketPayload[0]);
    }

    /* --- Textures --- */

    private static final ExecutorService PAINTER = Executors.newSingleThreadExecutor(r -> {
        // A single daemon thread: paints run one after another and do not keep the JVM alive.
        Thread t = new Thread(r, "zalvoro-map-painter");
        t.setDaemon(true);
        t.setPriority(Thread.MIN_PRIORITY);
        return t;
    });

    private static final class Tex {
        ResourceLocation location;
        DynamicTexture texture;
        /**
         * Starts unequal to any likely signature, so the first call usually starts a paint.
         */
        int version = Integer.MIN_VALUE;
        int pendingVersion;
        CompletableFuture<int[]> pending;
        long lastUsed;

        void release() {
            if (location != null) {
                Minecraft.getInstance().getTextureManager().release(location);
            }
            location = null;
            texture = null;
        }
    }

    private static final Map<String, Tex> TEXTURES = new HashMap<>();
    private static final int MAX_TEXTURES = 96;
    private static int texCounter = 0;

    /**
     * Texture d'une région au zoom donné (en pixels par bloc), peinte hors du thread de rendu,
     * ou {@code null} si la région n'est pas reçue ou pas encore peinte. Ne bloque jamais.
     */
    @Nullable
    public static ResourceLocation texture(String dim, int rx, int rz, double ppb) {
        if (!hasRegion(dim, rx, rz)) {
            return null;
        }
        String id = dim + "|" + rx + "|" + rz + "|" + ppb;
        // The id includes ppb, so every zoom level has its own texture.
        Tex t = TEXTURES.computeIfAbsent(id, k -> new Tex());
        t.lastUsed = System.currentTimeMillis();
        int version = neighbourhoodVersion(dim, rx, rz);

        // Peinture terminée : upload dans la texture (recyclée si même taille et écrite en
        // place, sinon recréée).
        if (t.pending != null && t.pending.isDone()) {
            // exceptionally already turns a failure into null; either way nothing is uploaded.
            int[] pixels = t.pending.isCompletedExceptionally() ? null : t.pending.getNow(null);
            int built = t.pendingVersion;
            t.pending = null;
            if (pixels != null) {
                // A region is 128 cells of 4 blocks, so 512 blocks wide. For example, ppb 0.5
                // gives 256 px.
                upload(t, pixels, (int) Math.round(512.0 * ppb), built);
            }
        }
        // Peinture lancée si la région a changé depuis la dernière, et seulement si aucune
        // autre n'est en cours : une seule peinture à la fois.
        if (t.version != version && t.pending == null && !painting()) {
            // The cell reader is built on the calling thread before the task is submitted.
            MapPainter.Cells cells = cells(dim);
            t.pendingVersion = version;
            t.pending = CompletableFuture.supplyAsync(
                            () -> MapPainter.paint(rx, rz, ppb, cells), PAINTER)
                    .exceptionally(e -> {
                        ZalvoRo.LOGGER.warn("Carte : région {} {} non dessinée", rx, rz, e);
                        return null;
                    });
        }
        evict();
        return t.location;
    }

    /** Une peinture est-elle en cours ? */
    private static boolean painting() {
        for (Tex t : TEXTURES.values()) {
            if (t.pending != null && !t.pending.isDone()) {
                return true;
            }
        }
        return false;
    }

    private static void upload(Tex t, int[] argb, int size, int version) {
        NativeImage img = new NativeImage(NativeImage.Format.RGBA, size, size, false);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int c = argb[y * size + x]; // 0xAARRGGBB
                // Format NativeImage RGBA : 0xAABBGGRR.
                int abgr = (c & 0xFF00FF00) | ((c >> 16) & 0xFF) | ((c & 0xFF) << 16);
                img.setPixelRGBA(x, y, abgr);
            }
        }
        // Reuse needs a matching width; otherwise the old texture is released and a new one is
        // registered under a fresh name.
        if (t.texture != null
                && t.texture.getPixels() != null
                && t.texture.getPixels().getWidth() == size) {
            // Même taille : réécriture in-place de la texture existante.
            t.texture.setPixels(img);
            t.texture.upload();
        } else {
            t.release();
            t.texture = new DynamicTexture(img);
            t.location = ZalvoRo.id("map/region_" + (texCounter++));
            Minecraft.getInstance().getTextureManager().register(t.location, t.texture);
        }
        // Set only after an upload, so a failed paint leaves the version stale and the next call
        // paints again.
        t.version = version;
    }

    private static void evict() {
        if (TEXTURES.size() <= MAX_TEXTURES) {
            return;
        }
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Tex>> it = TEXTURES.entrySet().iterator();
        // Shrinks to 72 entries (96 × 3 / 4), only removing entries unused for over 5 s with no
        // paint running, so the map can stay above the cap.
        while (it.hasNext() && TEXTURES.size() > MAX_TEXTURES * 3 / 4) {
            Tex t = it.next().getValue();
            if (now - t.lastUsed > 5_000L && (t.pending == null || t.pending.isDone())) {
                t.release();
                it.remove();
            }
        }
    }
}
