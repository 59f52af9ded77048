// Stand-in for Minecraft's ItemUtils (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemUtils {
    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    // Drops each stack where the destroyed container item was.
    public static void onContainerDestroyed(ItemEntity container, Iterable<ItemStack> contents) {
        Level level = container.level();
        if (level.isClientSide()) return;
        for (ItemStack stack : contents) {
            level.addFreshEntity(new ItemEntity(level, container.getX(), container.getY(), container.getZ(), stack));
        }
    }
}
