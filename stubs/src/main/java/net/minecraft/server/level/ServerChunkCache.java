// Stand-in for Minecraft's ServerChunkCache (the game can't be had here): a server level's chunks; every chunk is at hand and tickets do nothing; the generator is a plain one with no terrain and the spawn's biome everywhere, kept plain.
package net.minecraft.server.level;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.RandomState;

public class ServerChunkCache {
    private final ServerLevel level;
    private ChunkGenerator generator;
    private final RandomState randomState = new RandomState();
    private ChunkGeneratorStructureState generatorState;

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkGenerator getGenerator() {
        if (generator == null) generator = new ChunkGenerator(new FixedBiomeSource(level.getBiome(BlockPos.ZERO)));
        return generator;
    }

    public RandomState randomState() {
        return randomState;
    }

    public ChunkGeneratorStructureState getGeneratorState() {
        if (generatorState == null) {
            generatorState = new ChunkGeneratorStructureState(level.getSeed());
        }
        return generatorState;
    }

    public boolean hasChunk(int x, int z) {
        return level.hasChunkAt(new BlockPos(x << 4, 0, z << 4));
    }

    @Nullable
    public LevelChunk getChunkNow(int x, int z) {
        return level.getChunk(x, z);
    }

    public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
