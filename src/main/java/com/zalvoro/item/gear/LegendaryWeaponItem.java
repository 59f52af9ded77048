package com.zalvoro.item.gear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A legendary weapon (Kilineiram). It is an {@link RpgWeaponItem} in every other way, and always
 * counts as a magic weapon, traits or not.
 */
public class LegendaryWeaponItem extends RpgWeaponItem {

    public LegendaryWeaponItem(WeaponDef def, Properties props) {
        super(def, props);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Always glints.
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The legendary line goes first, above the weapon's own tooltip lines.
        tooltip.add(Component.translatable("tooltip.zalvoro.legendary").withStyle(ChatFormatting.GOLD));
        super.appendHoverText(stack, context, tooltip, flag);
    }
}
