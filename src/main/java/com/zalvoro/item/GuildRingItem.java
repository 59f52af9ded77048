/*
 * A ring artifact whose use opens the guild teleport menu for a server player. Players below the
 * level requirement get a red action-bar message instead.
 */
package com.zalvoro.item;

import com.zalvoro.guild.GuildTeleports;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** Guild Ring — megnyitja a Guild Teleports menüt. */
public class GuildRingItem extends ArtifactItem {

    public GuildRingItem(Properties properties) {
        super(properties, Kind.GUILD_RING, 20);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client always reports success without acting; all real work runs on the server for
        // ServerPlayer users.
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) return InteractionResultHolder.success(stack);
        if (!ItemLevels.meetsRequirement(sp, stack)) {
            // The true flag shows the message on the action bar, with the required level filled
            // in.
            sp.displayClientMessage(Component.translatable(
                            "message.zalvoro.item_level_too_high", this.requiredLevel())
                    .withStyle(ChatFormatting.RED), true);
            return InteractionResultHolder.fail(stack);
        }
        GuildTeleports.openFromRing(sp, stack);
        // Consume is returned only after the teleport menu has been opened.
        return InteractionResultHolder.consume(stack);
    }
}
