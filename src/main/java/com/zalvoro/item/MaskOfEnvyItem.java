/*
 * A single-stack Curios accessory usable from level 1 whose messages depend on Disguise. It is
 * announced on equip only if the wearer's nature is then hidden. It is announced on removal only
 * for a passive race weak to holy whose nature is no longer hidden. Like the other masks, both
 * hooks run only for a ServerPlayer, ignore swaps for the same mask and defer to
 * CurioFeedback.announce. worn lets other code check whether any entity has it equipped.
 */
package com.zalvoro.item;

import com.zalvoro.registry.ModAttachments;
import com.zalvoro.registry.ModItems;
import com.zalvoro.rpg.Disguise;
import com.zalvoro.rpg.Race;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * The Mask of Envy, a Curios accessory tied to the wearer's nature being hidden
 * (see {@link Disguise}).
 */
public class MaskOfEnvyItem extends Item implements ICurioItem, LeveledItem {

    /** Usable from level 1. */
    public static final int REQUIRED_LEVEL = 1;

    public MaskOfEnvyItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    public static boolean worn(LivingEntity entity) {
        // An entity without a Curios inventory counts as not wearing the mask.
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.isEquipped(ModItems.MASK_OF_ENVY.get()))
                .orElse(false);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Entities that are not players can always equip it. For players, ItemLevels applies the
        // level-1 requirement.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (ItemStack.isSameItem(prevStack, stack)) return;     // same item re-equipped, not a new donning
        // Only announce once the wearer's nature is actually hidden.
        if (!Disguise.natureHidden(player)) return;
        if (!CurioFeedback.announce(player)) return;
        player.sendSystemMessage(Component.translatable("message.zalvoro.mask_of_envy_on")
                .withStyle(ChatFormatting.DARK_PURPLE));
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // Swapping in another Mask of Envy is not a removal, so nothing is said.
        if (newStack.is(this)) return;
        // Only announced for races weak to holy whose nature is no longer hidden.
        Race race = player.getData(ModAttachments.PLAYER_DATA).passiveRace();
        // A player with no passive race returns here before Disguise is queried. For example, a
        // race with weakToHoly false gets no message.
        if (race == null || !race.weakToHoly()) return;
        // If something besides this mask still hides the wearer's nature, removing the mask
        // changes nothing visible, so no message is sent.
        if (Disguise.natureHidden(player)) return;
        if (CurioFeedback.announce(player)) {
            player.sendSystemMessage(Component.translatable("message.zalvoro.mask_of_envy_off")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // The tooltip keys are built from the description id, so each suffix needs a matching lang
        // entry.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
