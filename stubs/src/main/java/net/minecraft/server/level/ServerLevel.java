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
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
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
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }
}
