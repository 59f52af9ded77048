package com.zalvoro.furniture;

import com.zalvoro.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Putting items on plates and display stands, and taking them off. A click with an item sets one
 * of it on an empty holder (plates take only food); a click with the main hand on a full holder
 * takes the item back. Shelves handle their own slots.
 */
public final class DisplayPlacing {
    /**
     * Holds only a static event handler and is never instantiated.
     */
    private DisplayPlacing() {}

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        Level level = event.getLevel();
        BlockPos pos = event.getPos();
        // Clicks on any block without an ItemHolderBlockEntity go on as usual.
        if (!(level.getBlockEntity(pos) instanceof ItemHolderBlockEntity holder)) return;
        Player player = event.getEntity();
        ItemStack held = event.getItemStack();
        // Sneaking with an item in hand places blocks against the holder as usual.
        if (player.isSpectator() || (player.isShiftKeyDown() && !held.isEmpty())) return;
        if (holder.isEmpty()) {
            boolean plate = holder.getType() == ModBlockEntities.PLATE.get();
            // An empty hand on an empty holder, or non-food on a plate, is left to normal
            // handling.
            if (held.isEmpty() || (plate && !held.has(DataComponents.FOOD))) return;
            if (!level.isClientSide) {
                // One item is set down, whatever the size of the held stack.
                holder.setItem(held.copyWithCount(1));
                // Creative players keep their stack.
                if (!player.getAbilities().instabuild) held.shrink(1);
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
            }
        } else {
            // Only the main hand takes, so one click never takes and then puts with the off hand.
            if (event.getHand() != InteractionHand.MAIN_HAND) return;
            if (!level.isClientSide) {
                ItemStack taken = holder.removeItem();
                // If the inventory is full, the item drops at the player's feet.
                if (!player.getInventory().add(taken)) player.drop(taken, false);
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.8F, 1.0F);
            }
        }
        // Cancelling on both sides stops the block's own use and any placement. The result marks
        // the click as handled.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.sidedSuccess(level.isClientSide));
    }
}
