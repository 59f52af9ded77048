package com.zalvoro.item;

import com.zalvoro.entity.EvilLordEntity;
import com.zalvoro.registry.ModDataComponents;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * A relic block item. Placed only while sneaking; used in the hand it summons {@link #IMPS} creatures through
 * {@link EvilLordEntity#armageddon} for {@link #DURATION} ticks. It holds {@link #CHARGES} uses, each followed by a {@link #COOLDOWN},
 * and breaks when the last charge is spent. Creative players don't use up charges.
 */
public class ArmageddonEvilItem extends BlockItem {
    /** Charges a fresh relic holds. */
    public static final int CHARGES = 6;
    /** Creatures summoned per use. */
    public static final int IMPS = 8;
    /** How long the summoned creatures last (ticks, 10 min). */
    public static final int DURATION = 12_000;
    /** Cooldown in ticks after a use. */
    public static final int COOLDOWN = 200;

    public ArmageddonEvilItem(Block block, Properties properties) {
        super(block, properties.stacksTo(1).rarity(Rarity.EPIC).fireResistant());
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // placing the block needs sneaking; otherwise the hand use takes over
        if (context.getPlayer() == null || !context.getPlayer().isShiftKeyDown()) return InteractionResult.PASS;
        return super.useOn(context);
    }

    /** The remaining charges, clamped to the relic's capacity. */
    public static int charges(ItemStack stack) {
        // A stack without the component counts as full. Clamping also limits any out-of-range
        // stored value to 0 to CHARGES.
        return Mth.clamp(stack.getOrDefault(ModDataComponents.STATUE_CHARGES.get(), CHARGES), 0, CHARGES);
    }

    public static void setCharges(ItemStack stack, int charges) {
        stack.set(ModDataComponents.STATUE_CHARGES.get(), Mth.clamp(charges, 0, CHARGES));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Passing here leaves sneak-clicks to block placement, so sneaking never spends a charge.
        if (player.isShiftKeyDown()) return InteractionResultHolder.pass(stack); // place path

        if (player instanceof ServerPlayer serverPlayer) {
            if (charges(stack) <= 0) return InteractionResultHolder.fail(stack);
            int summoned = EvilLordEntity.armageddon(serverPlayer, serverPlayer, IMPS, DURATION);
            // A summon that produced nothing fails without starting a cooldown or spending a
            // charge.
            if (summoned <= 0) return InteractionResultHolder.fail(stack);
            // The cooldown is applied before the creative check, so creative players are throttled
            // too.
            serverPlayer.getCooldowns().addCooldown(this, COOLDOWN);
            // Creative mode reports the current charges and returns before any charge is spent.
            if (serverPlayer.getAbilities().instabuild) {
                serverPlayer.displayClientMessage(Component.translatable("message.zalvoro.armageddon.summon", summoned, charges(stack), CHARGES)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
                return InteractionResultHolder.sidedSuccess(stack, false);
            }
            int left = charges(stack) - 1;
            setCharges(stack, left);
            if (left <= 0) {
                // Spending the last charge removes the item itself rather than leaving a stack
                // with zero charges.
                stack.shrink(1); // the last charge spends the relic
                level.playSound(null, serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 1.0f, 0.5f);
                serverPlayer.displayClientMessage(Component.translatable("message.zalvoro.armageddon.spent", summoned)
                    .withStyle(ChatFormatting.RED), true);
            } else {
                serverPlayer.displayClientMessage(Component.translatable("message.zalvoro.armageddon.summon", summoned, left, CHARGES)
                    .withStyle(ChatFormatting.LIGHT_PURPLE), true);
            }
            return InteractionResultHolder.sidedSuccess(stack, false);
        }
        return InteractionResultHolder.sidedSuccess(stack, true); // client side
    }

    // ---- look ----------------------------------------------------------------------------------------------------------------------------------
    @Override
    public Component getName(ItemStack stack) {
        return Component.translatable(getDescriptionId(stack)).withStyle(ChatFormatting.GOLD);
    }

    /** Always shows the enchantment shimmer. */
    @Override
    public boolean isFoil(ItemStack stack) {
        return true;
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        return charges(stack) < CHARGES; // a full relic doesn't show its meter
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The durability bar is 13 pixels wide; 3 of 6 charges gives 6.5, which rounds to 7.
        return Math.round(13.0f * charges(stack) / CHARGES);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xE0B030; // ember gold
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("tooltip.zalvoro.relic").withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD));
        // DURATION divided by 1200 ticks per minute gives 10 minutes in the tooltip.
        tooltip.add(Component.translatable("item.zalvoro.armageddon_evil.desc", IMPS, DURATION / 1200)
            .withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("item.zalvoro.armageddon_evil.charges", charges(stack), CHARGES)
            .withStyle(ChatFormatting.LIGHT_PURPLE));
    }
}
