/*
 * Turns a held bottle into a drink. Use starts the drink animation, and after DRINK_TICKS the game
 * calls finishUsingItem. On the server that adds the configured mana and effect; then, on both
 * sides, it takes one from the stack and hands back a glass bottle. A mana of zero or less
 * restores nothing and shows no mana line, and a null effect supplier means no effect. The
 * supplier is asked again on each drink and each tooltip, so no effect instance is shared.
 */
package com.zalvoro.item;

import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;
import com.zalvoro.rpg.StatsManager;

import java.util.List;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

/**
 * A bottled drink: mana potions restore {@code mana}, elixirs give their effect. Drinking takes as
 * long as a potion and leaves the glass bottle.
 */
public class DrinkableItem extends Item {

    /** Ticks to drink, as a vanilla potion. */
    public static final int DRINK_TICKS = 32;

    /**
     * Mana restored per drink. The tooltip truncates it, so 12.5 reads as 12.
     */
    private final float mana;
    @Nullable private final Supplier<MobEffectInstance> effect;

    public DrinkableItem(Properties properties, float mana, @Nullable Supplier<MobEffectInstance> effect) {
        super(properties);
        this.mana = mana;
        this.effect = effect;
    }

    public float mana() {
        return mana;
    }

    /** A fresh instance of the drink's effect, or null when it has none. */
    @Nullable
    public MobEffectInstance effectInstance() {
        return effect == null ? null : effect.get();
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // Begins the drink right away; the outcome comes later, from finishUsingItem.
        return ItemUtils.startUsingInstantly(level, player, hand);
    }

    @Override
    public UseAnim getUseAnimation(ItemStack stack) {
        return UseAnim.DRINK;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return DRINK_TICKS;
    }

    @Override
    public ItemStack finishUsingItem(ItemStack stack, Level level, LivingEntity user) {
        if (!level.isClientSide) {
            if (mana > 0 && user instanceof ServerPlayer sp) {
                PlayerRpgData data = sp.getData(ModAttachments.PLAYER_DATA);
                // Never past the player's maximum.
                data.setMana((float) Math.min(StatsManager.maxMana(sp), data.getMana() + mana));
                // Runs after the mana is set, so RpgSync sees the new value.
                RpgSync.syncMana(sp);
            }
            MobEffectInstance e = effectInstance();
            if (e != null) user.addEffect(e);
        }
        boolean creative = user instanceof Player p && p.getAbilities().instabuild;
        // Creative players keep the drink and get no bottle.
        if (creative) return stack;
        stack.shrink(1);
        ItemStack bottle = new ItemStack(Items.GLASS_BOTTLE);
        // A stack of one drunk to empty is replaced by the bottle itself, which the game puts in
        // the hand. A stack of 3 instead drops to 2, and the bottle goes elsewhere.
        if (stack.isEmpty()) return bottle;
        // The bottle goes to the inventory when the stack is not used up, or to the ground.
        if (user instanceof Player p && !p.getInventory().add(bottle)) p.drop(bottle, false);
        return stack;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        if (mana > 0) {
            tooltip.add(Component.translatable("tooltip.zalvoro.drink.mana", (int) mana).withStyle(ChatFormatting.AQUA));
        }
        MobEffectInstance e = effectInstance();
        // Shows only the effect's name, not its strength or length.
        if (e != null) {
            tooltip.add(Component.translatable(e.getDescriptionId()).withStyle(ChatFormatting.BLUE));
        }
    }
}
