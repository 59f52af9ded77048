package com.zalvoro.item;

import com.zalvoro.combat.ArcheryGear;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Archery curios. A player can only equip a piece once they meet its required level.
 * <ul>
 *   <li><b>{@link Kind#MIRROR_VISOR}</b> — runs {@link ArcheryGear#visorTick} while worn and {@link ArcheryGear#visorRemoved} when
 *       taken off.</li>
 *   <li><b>{@link Kind#ARCHER_GAUNTLETS}</b> — three tooltip effect lines.</li>
 *   <li><b>{@link Kind#CARAPACE_CUIRASS}</b> — two tooltip effect lines.</li>
 * </ul>
 */
public class ArcheryCurioItem extends Item implements ICurioItem, LeveledItem {

    public enum Kind { MIRROR_VISOR, ARCHER_GAUNTLETS, CARAPACE_CUIRASS }

    private final Kind kind;
    private final int requiredLevel;

    public ArcheryCurioItem(Properties properties, Kind kind, int requiredLevel) {
        super(properties.stacksTo(1));
        this.kind = kind;
        this.requiredLevel = requiredLevel;
    }

    @Override
    public int requiredLevel() { return requiredLevel; }

    @Override
    public void curioTick(SlotContext slotContext, ItemStack stack) {
        // only the visor has a tick effect here
        if (kind == Kind.MIRROR_VISOR && slotContext.entity() instanceof Player player) ArcheryGear.visorTick(player);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // clear the visor's effect only when it's replaced by something other than a visor
        if (kind == Kind.MIRROR_VISOR && !newStack.is(this)) ArcheryGear.visorRemoved(slotContext.entity());
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Non-players can always equip; only players are checked against the level requirement.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        // Gauntlets have three effect lines and every other kind has two, so translation keys
        // effect1 to effect3 or effect1 to effect2 must exist.
        int effects = kind == Kind.ARCHER_GAUNTLETS ? 3 : 2;
        for (int i = 1; i <= effects; i++) {
            tooltip.add(Component.translatable(getDescriptionId() + ".effect" + i).withStyle(ChatFormatting.AQUA));
        }
    }
}
