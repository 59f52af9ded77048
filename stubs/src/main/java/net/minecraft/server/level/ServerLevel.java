// Stand-in for Minecraft's ServerLevel (the game can't be had here): a level on the server; ticks its entities with NeoForge's tick events; particles are not shown, kept plain.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final StructureManager structureManager = new StructureManager(this);
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final DimensionDataStorage dataStorage;
    private final PoiManager poiManager = new PoiManager();
    private final long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
        this.dataStorage = new DimensionDataStorage(server.registryAccess());
        // The seed is the hash of the dimension's id, so each dimension gets its own seed; in the
        // game, every level of a world shares the world's seed.
        this.seed = dimension.location().hashCode();
    }

    @Override
    public PotionBrewing potionBrewing() {
        return server.potionBrewing();
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public List<ServerPlayer> players() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Player p : super.players()) {
            if (p instanceof ServerPlayer sp && sp.level() == this) {
                out.add(sp);
            }
        }
        return out;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> filter) {
        List<ServerPlayer> out = new ArrayList<>();
        for (ServerPlayer p : players()) {
            if (filter.test(p)) {
                out.add(p);
            }
        }
        return out;
    }

    public boolean hasChunk(int x, int z) {
        return chunkSource.hasChunk(x, z);
    }

    // A chunk's entities are loaded with the chunk here.
    public boolean areEntitiesLoaded(long chunkPos) {
        return hasChunk(ChunkPos.getX(chunkPos), ChunkPos.getZ(chunkPos));
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return structureTemplateManager;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public long getSeed() {
        return seed;
    }

    // Nothing is drawn; returns how many players would have been sent the particles.
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double dx, double dy, double dz, double speed) {
        return players().size();
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean force,
                                                             double x, double y, double z, int count,
                                                             double dx, double dy, double dz, double speed) {
        // Only the level is checked; the game also needs the player to be within range of the
        // point, with a farther range when forced, before it sends.
        return player.serverLevel() == this;
    }

    // One tick of this level: time and scheduled ticks, then every entity, with NeoForge's tick events around.
    public void tick(BooleanSupplier hasTimeLeft) {
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        tickTime();
        for (Entity e : getAllEntities()) {
            // An entity that moved to another level is ticked there.
            if (e.isRemoved() || e.level() != this) {
                continue;
            }
            if (!NeoForge.EVENT_BUS.post(new EntityTickEvent.Pre(e)).isCanceled()) {
                if (e instanceof Player p) {
                    NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(p));
                }
                e.tick();
                if (e instanceof Player p) {
                    NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
                }
                NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
            }
        }
        trackEntities();
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    // The host's entity tracker: a player within range starts seeing an entity, and stops seeing it when out of
    // range, when the player leaves the level or when the entity is gone.
    private static final double TRACK_RANGE = 64.0;
    private final java.util.Map<Entity, java.util.Set<ServerPlayer>> seenBy = new java.util.IdentityHashMap<>();

    private void trackEntities() {
        List<ServerPlayer> players = players();
        for (Entity e : getAllEntities()) {
            // Players are skipped, so no player ever starts or stops seeing another player; the
            // game tracks players too.
            if (e instanceof Player || e.isRemoved()) continue;
            java.util.Set<ServerPlayer> seen = seenBy.computeIfAbsent(e, k -> new java.util.HashSet<>());
            for (ServerPlayer p : players) {
                // One range of 64 blocks serves every entity, while the game's range depends on
                // the entity's type and the server's view distance.
                boolean near = !p.isRemoved() && p.distanceToSqr(e) <= TRACK_RANGE * TRACK_RANGE;
                // StartTracking is posted when an entity comes into view, but a stop only calls
                // stopSeenByPlayer; NeoForge also posts PlayerEvent.StopTracking when the game
                // ends a pairing.
                if (near && seen.add(p)) {
                    e.startSeenByPlayer(p);
                    NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(p, e));
                } else if (!near && seen.remove(p)) e.stopSeenByPlayer(p);
            }
            seen.removeIf(p -> {
                if (players.contains(p)) return false;
                e.stopSeenByPlayer(p);
                return true;
            });
        }
        for (var it = seenBy.entrySet().iterator(); it.hasNext(); ) {
            var entry = it.next();
            if (!entry.getKey().isRemoved() && entry.getKey().level() == this) continue;
            for (ServerPlayer p : entry.getValue()) entry.getKey().stopSeenByPlayer(p);
            it.remove();
        }
    }
}
