/*
 * A level-gated wand that fires a fireball whose damage grows with the player's level. All the
 * work runs on the server. A player below the required level gets a red message and a failed use.
 * Otherwise the wand reads the level from the player-data attachment, shoots a fireball
 * projectile, plays a sound and starts a cooldown.
 */
package com.zalvoro.item;

import com.zalvoro.entity.SpellProjectile;
import com.zalvoro.registry.ModAttachments;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The Fireball Wand — shoots a fireball whose damage grows with the player's
 * level.
 *
 * LeveledItem: cannot be used until the player meets the level requirement.
 */
public class FireballWandItem extends Item implements LeveledItem {

    public FireballWandItem(Properties props) { super(props.stacksTo(1)); }

    @Override public int requiredLevel() { return 15; }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The client, or any player that is not a ServerPlayer, skips this block and returns
        // success without firing.
        if (!level.isClientSide && player instanceof ServerPlayer sp) {
            if (!ItemLevels.meetsRequirement(sp, stack)) {
                sp.displayClientMessage(
                        net.minecraft.network.chat.Component.translatable(
                                "message.zalvoro.item_level_too_high", requiredLevel())
                                .withStyle(ChatFormatting.RED), true);
                // A failed level check returns before the cooldown is set, so the player can try
                // again at once.
                return InteractionResultHolder.fail(stack);
            }
            int lvl = sp.getData(ModAttachments.PLAYER_DATA).getLevel();
            // The damage is 8 plus 0.2 per level: level 15 gives 8 + 3 = 11, and level 50 gives
            // 18.
            SpellProjectile.shoot(sp, SpellProjectile.Kind.FIREBALL,
                    8f + lvl * 0.2f, sp.getLookAngle(), 1.2f, null);
            level.playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.BLAZE_SHOOT, SoundSource.PLAYERS, 1.0f, 1.0f);
            // 40 ticks, set only after a shot has actually fired.
            sp.getCooldowns().addCooldown(this, 40);
            return InteractionResultHolder.consume(stack);
        }
        return InteractionResultHolder.success(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.fireball_wand.desc").withStyle(ChatFormatting.GOLD));
    }
}
