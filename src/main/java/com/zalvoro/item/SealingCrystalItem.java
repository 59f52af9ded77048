package com.zalvoro.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * The magic sealing crystal, an artifact sold by the guild. It glints and carries its lore line;
 * nothing in the mod gives it a use of its own.
 */
public class SealingCrystalItem extends Item {

    public SealingCrystalItem(Properties properties) {
        super(properties);
    }

    /**
     * Always glints, enchanted or not.
     */
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // Only the lore line is added. There is no use override, so right-click does nothing of
        // its own.
        tooltip.add(Component.translatable("item.zalvoro.sealing_crystal.desc").withStyle(ChatFormatting.GRAY));
    }
}
