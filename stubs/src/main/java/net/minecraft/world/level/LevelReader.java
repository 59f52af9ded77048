// Stand-in for Minecraft's LevelReader (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;

public interface LevelReader extends BlockGetter {
    boolean isClientSide();

    DimensionType dimensionType();

    int getSeaLevel();

    // The y just above the highest block that counts for this heightmap in the column.
    int getHeight(Heightmap.Types type, int x, int z);

    default BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ());
    }

    Holder<Biome> getBiome(BlockPos pos);

    ChunkAccess getChunk(int x, int z, ChunkStatus status);

    default ChunkAccess getChunk(BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL);
    }

    default boolean isEmptyBlock(BlockPos pos) {
        return getBlockState(pos).isAir();
    }

    default boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ());
    }

    // No lighting engine: sky light is full where the sky is seen, block light is 0.
    default int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && canSeeSky(pos) ? 15 : 0;
    }

    default int getRawBrightness(BlockPos pos, int skyDarken) {
        return Math.max(0, getBrightness(LightLayer.SKY, pos) - skyDarken);
    }

    /**
     * Minecraft subtracts the level's sky darkening here, while this stub subtracts none.
     */
    default int getMaxLocalRawBrightness(BlockPos pos) {
        return getRawBrightness(pos, 0);
    }

    boolean noCollision(AABB box);

    default boolean noCollision(Entity entity) {
        return noCollision(entity, entity.getBoundingBox());
    }

    boolean noCollision(Entity entity, AABB box);
}
