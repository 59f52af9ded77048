// Stand-in for Minecraft's ServerPlayerGameMode (the game can't be had here): a player's game mode and block breaking, kept plain.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.TriState;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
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
        // Unlike the game, the player's abilities (flight, invulnerability) are not updated here.
        gameModeForPlayer = mode;
        return true;
    }

    // The host's right-click with an item in the air: an item on cooldown does nothing; the listeners first (a
    // cancelled click ends there), then the item's use, its result put back in the hand.
    public InteractionResult useItem(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand) {
        if (player.getCooldowns().isOnCooldown(stack.getItem())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem click = new PlayerInteractEvent.RightClickItem(player, hand);
        if (NeoForge.EVENT_BUS.post(click).isCanceled()) return click.getCancellationResult();
        InteractionResultHolder<ItemStack> result = stack.getItem().use(level, player, hand);
        if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
        return result.getResult();
    }

    // The host's right-click on a block: the listeners first (a cancelled click ends there), then the block with the
    // item, then (main hand, item passed) the block itself, then the item's useOn.
    public InteractionResult useItemOn(ServerPlayer player, Level level, ItemStack stack, InteractionHand hand, BlockHitResult hit) {
        PlayerInteractEvent.RightClickBlock click = new PlayerInteractEvent.RightClickBlock(player, hand, hit.getBlockPos(), hit);
        if (NeoForge.EVENT_BUS.post(click).isCanceled()) return click.getCancellationResult();
        BlockState state = level.getBlockState(hit.getBlockPos());
        // The game also skips the block when the other hand holds something while sneaking; only
        // this stack counts here.
        if (!player.isShiftKeyDown() || stack.isEmpty()) {
            ItemInteractionResult used = state.useItemOn(stack, level, player, hand, hit);
            if (used == ItemInteractionResult.SUCCESS || used == ItemInteractionResult.CONSUME) return used.result();
            if (used == ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION && hand == InteractionHand.MAIN_HAND) {
                InteractionResult result = state.useWithoutItem(level, player, hit);
                if (result != InteractionResult.PASS && result != InteractionResult.FAIL) return result;
            }
        }
        // A refused item use (useItem FALSE) leaves the held item unused, as the game does.
        return stack.isEmpty() || click.getUseItem() == TriState.FALSE ? InteractionResult.PASS
                : stack.getItem().useOn(new UseOnContext(player, hand, hit));
    }

    public boolean isCreative() {
        return gameModeForPlayer == GameType.CREATIVE;
    }

    // Breaks the block as the player would; false when there was nothing to break.
    public boolean destroyBlock(BlockPos pos) {
        ServerLevel level = player.serverLevel();
        BlockState state = level.getBlockState(pos);
        if (state.isAir()) {
            return false;
        }
        // The host asks the listeners first; a cancelled break leaves the block.
        if (NeoForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, player)).isCanceled()) {
            return false;
        }
        // Then the block is removed; a player who can harvest it (not in creative) gets the block's own break.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        ItemStack tool = player.getMainHandItem().copy();
        boolean removed = level.removeBlock(pos, false);
        // The tool is not checked, unlike the game, which needs the correct tool for drops and
        // wears the item.
        if (removed && !isCreative()) state.getBlock().playerDestroy(level, player, pos, state, blockEntity, tool);
        return removed;
    }
}
