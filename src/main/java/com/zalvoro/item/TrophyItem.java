package com.zalvoro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * Remains taken from a slain monster. Merchants buy it back for {@link #value()} gold a piece.
 */
public class TrophyItem extends Item {

    /**
     * Gold for one trophy. The tooltip shows this single price whatever the stack size.
     */
    private final long value;

    public TrophyItem(Properties properties, long value) {
        super(properties);
        this.value = value;
    }

    /** The buyback price of one trophy, in gold. */
    public long value() {
        return value;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The long is passed as the argument to the translated line.
        tooltip.add(Component.translatable("tooltip.zalvoro.trophy", value).withStyle(ChatFormatting.GOLD));
    }
}
