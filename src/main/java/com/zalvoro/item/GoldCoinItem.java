package com.zalvoro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The item face of the gold coin: what a dropped coin shows and what the guild shop keeps out of
 * its stock. Gold itself is kept in the economy, not in stacks.
 */
public class GoldCoinItem extends Item {

    public GoldCoinItem(Properties properties) {
        super(properties);
    }

    /**
     * A fixed line. Nothing on the stack is read, and a coin stack holds no gold balance of its
     * own.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.gold_coin.desc").withStyle(ChatFormatting.GRAY));
    }
}
