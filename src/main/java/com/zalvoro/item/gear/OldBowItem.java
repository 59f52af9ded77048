package com.zalvoro.item.gear;

import com.zalvoro.item.LeveledItem;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;

/**
 * The old bow: a worn level-1 bow, the one undead archers carry. It shoots like a vanilla bow but
 * wears out sooner, and is mended with sticks.
 */
public class OldBowItem extends BowItem implements LeveledItem {

    public OldBowItem(Properties properties) {
        // Half a vanilla bow's 384 uses.
        super(properties.durability(192));
    }

    @Override
    public int requiredLevel() {
        return 1;
    }

    @Override
    public boolean isValidRepairItem(ItemStack stack, ItemStack repairCandidate) {
        // Sticks are the only repair material; no other item is accepted.
        return repairCandidate.is(Items.STICK);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.old_bow.desc").withStyle(ChatFormatting.GRAY));
    }
}
