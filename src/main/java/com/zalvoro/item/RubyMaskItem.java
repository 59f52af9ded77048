/*
 * Makes a level-50 mask curio whose only behaviour is feedback. Putting it on on the server sends
 * a red chat message, a burst of crimson spore particles at eye height and an amethyst chime.
 * Taking it off sends a grey message. Both hooks are gated by CurioFeedback.announce. canEquip
 * applies the same level gate as the other leveled curios.
 */
package com.zalvoro.item;

import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Ruby Mask — a level 50 curio. Announces itself with a message, particles and a chime
 * when put on, and with a message when taken off.
 */
public class RubyMaskItem extends Item implements ICurioItem, LeveledItem {
    public static final int REQUIRED_LEVEL = 50;

    public RubyMaskItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    public static boolean worn(LivingEntity e) {
        // A static helper for other code; an entity without a Curios inventory yields false.
        return CuriosApi.getCuriosInventory(e).map(inv -> inv.isEquipped(ModItems.RUBY_MASK.get())).orElse(false);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Mobs and other non-players pass freely; only players are level-checked.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Re-equipping the same item, such as moving it between slots, triggers no feedback.
        if (slotContext.entity() instanceof ServerPlayer sp && !ItemStack.isSameItem(prevStack, stack)
                && CurioFeedback.announce(sp)) {
            sp.sendSystemMessage(Component.translatable("message.zalvoro.ruby_mask_on")
                    .withStyle(ChatFormatting.RED));
            // Twenty particles spread 0.3 horizontally and 0.2 vertically, with speed 0.02.
            sp.serverLevel().sendParticles(ParticleTypes.CRIMSON_SPORE,
                    sp.getX(), sp.getEyeY(), sp.getZ(), 20, 0.3, 0.2, 0.3, 0.02);
            sp.level().playSound(null, sp.getX(), sp.getY(), sp.getZ(),
                    SoundEvents.AMETHYST_BLOCK_CHIME, SoundSource.PLAYERS, 0.8F, 0.7F);
        }
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        // When the mask is replaced by another Ruby Mask, no "off" message is sent.
        if (slotContext.entity() instanceof ServerPlayer sp && !newStack.is(this)
                && CurioFeedback.announce(sp)) {
            sp.sendSystemMessage(Component.translatable("message.zalvoro.ruby_mask_off")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        // The description line and two effect lines use keys derived from the item's description
        // id.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1").withStyle(ChatFormatting.RED));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
