// Stand-in for Minecraft's ServerPlayerGameMode (the game can't be had here): a player's game mode and block breaking, kept plain.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.level.BlockEvent;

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

    // The host's right-click with an item in the air: the item's use, its result put back in the hand.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    // Breaks the block as the player would; false when there was nothing to break.
    public boolean destroyBlock(BlockPos pos) {
        if (player.serverLevel().getBlockState(pos).isAir()) {
            return false;
        }
        // The host asks the listeners first; a cancelled break leaves the block.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(player.serverLevel(), pos, player)).isCanceled()) {
            return false;
        }
        return player.serverLevel().destroyBlock(pos, !isCreative(), player);
    }
}
