package com.zalvoro.item.gear;

import com.zalvoro.combat.VoidAnnihilation;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * Ginnungagap at rest: the relic form of the world-class axe. Sneak-use wakes it into the axe; the
 * axe's own sneak-use turns it back.
 */
public class GinnungagapItem extends Item {

    public GinnungagapItem(Properties properties) {
        // A single relic that fire and lava do not destroy.
        super(properties.stacksTo(1).fireResistant());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Without sneaking it passes, so other hands and handlers can act. The relic has no plain
        // use.
        if (!player.isShiftKeyDown()) return InteractionResultHolder.pass(stack);
        // The client only swings. The swap happens on the server and reaches the client through
        // the slot.
        if (level.isClientSide) return InteractionResultHolder.success(stack);
        // transform leaves replacing the stack to the caller: the axe takes the relic's place.
        ItemStack axe = VoidAnnihilation.transform(player, stack, ModItems.GINNUNGAGAP_AXE.get());
        player.setItemInHand(hand, axe);
        // The axe, not the relic, is the held result, and the server consumes the use.
        return InteractionResultHolder.sidedSuccess(axe, false);
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.ginnungagap.desc").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable("item.zalvoro.ginnungagap.transform").withStyle(ChatFormatting.GRAY));
    }
}
