package com.zalvoro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A plain material or ammunition item with one grey description line, read from
 * {@code <description id>.desc}.
 */
public class DescribedItem extends Item {

    public DescribedItem(Properties properties) {
        super(properties);
    }

    /**
     * One class serves many items because the key follows each item's own: item.zalvoro.<name>
     * reads item.zalvoro.<name>.desc.
     */
    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
    }
}
