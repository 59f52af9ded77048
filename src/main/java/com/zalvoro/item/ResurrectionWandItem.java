package com.zalvoro.item;

import com.zalvoro.entity.CorpseEntity;
import com.zalvoro.magic.Resurrection;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.SubscribeEvent;

/**
 * Charged resurrection wand. A successful revive spends one charge and starts a cooldown;
 * when the charges run out the wand breaks. Remaining charges show as a yellow bar.
 *
 * <p>Creative players don't spend charges.
 */
public class ResurrectionWandItem extends Item {
    private static final String CHARGES = "Charges";
    private final Resurrection.Rite rite;
    private final int maxCharges;

    /**
     * maxCharges is also the divisor for the bar width, so it must be above zero.
     */
    public ResurrectionWandItem(Item.Properties properties, Resurrection.Rite rite, int maxCharges) {
        super(properties.stacksTo(1));
        this.rite = rite;
        this.maxCharges = maxCharges;
    }

    /**
     * A stack without a stored count reads as full, so a new wand needs no initial data.
     */
    public int charges(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.contains(CHARGES) ? data.copyTag().getInt(CHARGES) : maxCharges;
    }

    public void revive(ServerPlayer p, ItemStack stack, CorpseEntity corpse) {
        // Every check happens before any cost, so a failed revive costs neither charge nor
        // cooldown.
        if (p.getCooldowns().isOnCooldown(this)) return;
        // Re-check revivability at the moment of paying, so a corpse that can't be revived
        // never spends a charge.
        if (!Resurrection.revivable(p, corpse)) return;
        if (!Resurrection.revive(p, corpse, rite)) return;  // gated out: raises nothing, spends nothing

        // The cooldown applies in creative too; only the charge spend is skipped.
        p.getCooldowns().addCooldown(this, 40); // 2 s
        if (p.getAbilities().instabuild) return; // creative: no spend

        // A wand on its last charge breaks on that use instead of being left at zero.
        int left = charges(stack) - 1;
        if (left <= 0) {
            p.level().playSound(null, p.getX(), p.getY(), p.getZ(), SoundEvents.ITEM_BREAK,
                    SoundSource.PLAYERS, 1.0f, 0.8f);
            p.displayClientMessage(Component.translatable(
                    "message.zalvoro.resurrection_wand.broken", getName(stack))
                    .withStyle(ChatFormatting.GRAY), true);
            // Removes the wand from the hand; stacks hold one, so this deletes it.
            stack.shrink(1);
        } else {
            CustomData.update(DataComponents.CUSTOM_DATA, stack, t -> t.putInt(CHARGES, left));
        }
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (player instanceof ServerPlayer sp) {
            // Looks for a corpse within 6 blocks of the player's aim.
            CorpseEntity corpse = Resurrection.aimed(sp, 6.0);
            if (corpse == null) {
                sp.displayClientMessage(Component.translatable("message.zalvoro.resurrection.no_corpse")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            revive(sp, stack, corpse);
            // Returns consume even when revive bailed out on cooldown or gating, because the
            // corpse was found.
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    /** The wand is not a weapon: cancel any attack made while it's in the main hand. */
    @SubscribeEvent
    public static void onAttack(net.neoforged.neoforge.event.entity.player.AttackEntityEvent event) {
        // Only the main hand counts; a wand held in the off hand does not block attacks.
        if (event.getEntity().getMainHandItem().getItem() instanceof ResurrectionWandItem) event.setCanceled(true);
    }

    /** The charge bar, shown once a charge has been spent. */
    @Override
    public boolean isBarVisible(ItemStack stack) {
        return charges(stack) < maxCharges;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // Scales to the 13-pixel bar; for example 3 of 5 charges gives round(7.8) = 8.
        return Math.round(13.0f * charges(stack) / maxCharges);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return Mth.hsvToRgb(0.12f, 0.8f, 1.0f); // yellow
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable("tooltip.zalvoro.resurrection_wand.charges",
                charges(stack), maxCharges).withStyle(ChatFormatting.GOLD));
    }
}
