package com.zalvoro.item;

import com.zalvoro.guild.ConquestDecrees;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The conquest decree: read by a guild master inside a settlement, it proclaims the settlement an
 * ally of the guild. The decree is spent only when the proclamation succeeds.
 */
public class ConquestDecreeItem extends Item {

    public ConquestDecreeItem(Properties properties) {
        super(properties);
    }

    /**
     * Only the server proclaims, and only for a real server player. The client answers success at
     * once so the hand swings without waiting.
     */
    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (level.isClientSide || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.success(stack);
        }
        // proclaim leaves the stack alone, so it is consumed here.
        if (!ConquestDecrees.proclaim(sp, stack)) return InteractionResultHolder.fail(stack);
        // Creative players keep the decree. A failed proclamation has already returned fail above
        // and left the stack whole.
        if (!sp.getAbilities().instabuild) stack.shrink(1);
        return InteractionResultHolder.consume(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.conquest_decree.desc").withStyle(ChatFormatting.GRAY));
    }
}
