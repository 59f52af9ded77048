package com.zalvoro.item;

import com.zalvoro.combat.Rune;
import com.zalvoro.combat.Runes;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/**
 * A rune tablet — the item form of one {@link Rune}. Authentic runes get the
 * enchantment glint; the tooltip names the tier, the effect and what it fuses onto.
 */
public class RuneTabletItem extends Item {
    private final Rune rune;

    public RuneTabletItem(Properties properties, Rune rune) {
        super(properties);
        this.rune = rune;
    }

    public Rune rune() {
        return rune;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Only authentic runes get the enchantment glint; improvised runes never do.
        return rune.authentic;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(rune.authentic
                ? "tooltip.zalvoro.rune_authentic"
                : "tooltip.zalvoro.rune_improvised").withStyle(ChatFormatting.DARK_AQUA));
        tooltip.add(Component.translatable(rune.nameKey() + ".desc").withStyle(ChatFormatting.GRAY));
        // The effect line is built at tier 1 with a multiplier of 1, so the tooltip shows the base
        // values.
        tooltip.add(Runes.line(rune, 1, Runes.effect(rune, 1, 1f, true)));
        if (rune == Rune.ANSUZ) {
            // Ansuz lists its effect a second time, with the last flag cleared.
            tooltip.add(Runes.line(rune, 1, Runes.effect(rune, 1, 1f, false)));
        }
        // The switch expression must cover every kind; adding a rune kind without a case here
        // stops this from compiling.
        String fuse = switch (rune.kind) {
            case COMBAT -> "tooltip.zalvoro.rune_fuse";
            case RANGED -> "tooltip.zalvoro.rune_fuse_ranged";
            case MAGIC -> "tooltip.zalvoro.rune_fuse_magic";
            case ARMOR -> "tooltip.zalvoro.rune_fuse_armor";
            case ANY -> "tooltip.zalvoro.rune_fuse_any";
        };
        // The number 4 is passed as the argument to whichever fuse text is chosen.
        tooltip.add(Component.translatable(fuse, 4).withStyle(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.translatable("tooltip.zalvoro.rune_repels").withStyle(ChatFormatting.DARK_GRAY));
    }
}
