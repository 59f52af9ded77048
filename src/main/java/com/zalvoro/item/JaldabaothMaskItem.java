/*
 * A single-stack Curios accessory that only players of level 60 or higher can equip. On the server
 * it gives chat, smoke and sound feedback when worn and a chat line when removed. Curios calls
 * canEquip before the mask is placed in a slot, then calls onEquip or onUnequip. Both hooks ignore
 * swaps where a mask stays in the slot, and both show nothing unless CurioFeedback.announce
 * returns true. Other code uses worn to test for the mask on any entity.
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
 * The Jaldabaoth mask, a Curios accessory. Only players at or above
 * {@link #REQUIRED_LEVEL} can equip it.
 */
public class JaldabaothMaskItem extends Item implements ICurioItem, LeveledItem {

    /** Player level needed to put the mask on. */
    public static final int REQUIRED_LEVEL = 60;

    public JaldabaothMaskItem(Properties properties) {
        // The item is forced to a stack size of 1, whatever properties the caller passes in.
        super(properties.stacksTo(1));
    }

    @Override
    public int requiredLevel() {
        return REQUIRED_LEVEL;
    }

    /** Whether {@code entity} has the mask equipped in any Curios slot. */
    public static boolean worn(LivingEntity entity) {
        // This checks for the registered mask item rather than this instance. An entity with no
        // Curios inventory yields an empty Optional, so the result is false.
        return CuriosApi.getCuriosInventory(entity)
                .map(inv -> inv.isEquipped(ModItems.JALDABAOTH_MASK.get()))
                .orElse(false);
    }

    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Entities that are not players can always equip the mask. For players, the level check is
        // done by ItemLevels.
        return !(slotContext.entity() instanceof Player player) || ItemLevels.meetsRequirement(player, stack);
    }

    @Override
    public void onEquip(SlotContext slotContext, ItemStack prevStack, ItemStack stack) {
        // Client-side calls and entities that are not players stop here, so the feedback is sent
        // only once, from the server.
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        if (ItemStack.isSameItem(prevStack, stack)) return;     // same item re-equipped, not a new donning
        // The announce check comes after the swap check, so a swap never reaches CurioFeedback.
        if (!CurioFeedback.announce(player)) return;
        player.sendSystemMessage(Component.translatable("message.zalvoro.jaldabaoth_mask_on")
                .withStyle(ChatFormatting.DARK_PURPLE));
        // Twenty smoke particles appear at eye height, spread 0.3 blocks sideways and 0.2 blocks
        // vertically.
        player.serverLevel().sendParticles(ParticleTypes.SMOKE, player.getX(), player.getEyeY(),
                player.getZ(), 20, 0.3, 0.2, 0.3, 0.02);
        // Passing a null player makes the sound play for everyone nearby, including the wearer.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ILLUSIONER_PREPARE_MIRROR, SoundSource.PLAYERS, 0.8F, 0.6F);
    }

    @Override
    public void onUnequip(SlotContext slotContext, ItemStack newStack, ItemStack stack) {
        if (!(slotContext.entity() instanceof ServerPlayer player)) return;
        // Removal is silent when another mask takes the slot, which matches the re-equip check in
        // onEquip.
        if (newStack.is(this)) return;                        // replaced by another mask
        if (CurioFeedback.announce(player)) {
            player.sendSystemMessage(Component.translatable("message.zalvoro.jaldabaoth_mask_off")
                    .withStyle(ChatFormatting.GRAY));
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip,
                                TooltipFlag flag) {
        // Each tooltip key is the item's description id plus a suffix, so the lang file needs
        // .desc, .effect1 and .effect2 entries.
        tooltip.add(Component.translatable(getDescriptionId() + ".desc").withStyle(ChatFormatting.GRAY));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect1").withStyle(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.translatable(getDescriptionId() + ".effect2").withStyle(ChatFormatting.DARK_GRAY));
    }
}
