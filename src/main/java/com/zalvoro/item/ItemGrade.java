package com.zalvoro.item;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

/**
 * Item grades. The enum index is the value stored in the item info component.
 */
public enum ItemGrade {
    LOW("low", ChatFormatting.GRAY),
    MIDDLE("middle", ChatFormatting.WHITE),
    HIGH("high", ChatFormatting.GREEN),
    TOP("top", ChatFormatting.AQUA),
    RELIC("relic", ChatFormatting.LIGHT_PURPLE),
    LEGEND("legend", ChatFormatting.GOLD),
    DIVINE("divine", ChatFormatting.RED),
    /**
     * Grades are stored by ordinal, so reordering or inserting constants changes the grade of
     * every saved item; append only.
     */
    WORLD("world", ChatFormatting.DARK_PURPLE);

    public final String id;
    public final ChatFormatting color;

    ItemGrade(String id, ChatFormatting color) {
        this.id = id;
        this.color = color;
    }

    public Component displayName() {
        return Component.translatable("grade.zalvoro." + id).withStyle(color);
    }

    /** Returns the grade for an index value — clamped to the valid range. */
    public static ItemGrade byIndex(int index) {
        ItemGrade[] values = values();
        // Out-of-range indices from saved or network data map to LOW (below 0) or WORLD (above 7)
        // instead of throwing.
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }
}
