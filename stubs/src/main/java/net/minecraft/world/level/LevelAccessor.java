// Stand-in for Minecraft's LevelAccessor (the host can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public interface LevelAccessor extends LevelReader {
    boolean setBlock(BlockPos pos, BlockState state, int flags);

    boolean removeBlock(BlockPos pos, boolean isMoving);

    boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity);

    RandomSource getRandom();

    Difficulty getDifficulty();

    DifficultyInstance getCurrentDifficultyAt(BlockPos pos);

    @Nullable
    MinecraftServer getServer();

    long getGameTime();

    long getDayTime();

    List<? extends Player> players();

    @Nullable
    Player getPlayerByUUID(UUID uuid);

    @Nullable
    Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter);

    // Without creative players: spectators and, unless asked for, creative players are skipped.
    @Nullable
    default Player getNearestPlayer(double x, double y, double z, double distance, boolean creativePlayers) {
        return getNearestPlayer(x, y, z, distance, e -> !e.isSpectator() && (creativePlayers || !((Player) e).isCreative()));
    }

    @Nullable
    default Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, false);
    }

    List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter);

    /**
     * Spectators are included, unlike Minecraft, whose default filter here leaves them out.
     */
    default List<Entity> getEntities(@Nullable Entity except, AABB box) {
        return getEntities(except, box, e -> true);
    }

    <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter);

    /**
     * Spectators are kept here too, where Minecraft's default filter leaves them out.
     */
    default <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }
}
