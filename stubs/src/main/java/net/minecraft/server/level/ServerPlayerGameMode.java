// Stand-in for Minecraft's ServerPlayerGameMode (the game can't be had here): a player's game mode and block breaking, kept plain.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.GameType;

public class ServerPlayerGameMode {
    private final ServerPlayer player;
    private GameType gameModeForPlayer = GameType.SURVIVAL;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    public GameType getGameModeForPlayer() {
        return gameModeForPlayer;
    }

    public boolean changeGameModeForPlayer(GameType mode) {
        if (mode == gameModeForPlayer) {
            return false;
        }
        gameModeForPlayer = mode;
        return true;
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    // Breaks the block as the player would; false when there was nothing to break.
    public boolean destroyBlock(BlockPos pos) {
        if (player.serverLevel().getBlockState(pos).isAir()) {
            return false;
        }
        return player.serverLevel().destroyBlock(pos, !isCreative(), player);
    }
}
