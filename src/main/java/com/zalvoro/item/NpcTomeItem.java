package com.zalvoro.item;

import com.zalvoro.Config;
import com.zalvoro.entity.CustomNpcEntity;
import com.zalvoro.network.payload.OpenScreenPayload;
import com.zalvoro.rpg.NpcRegistry;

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
 * NPC creation tome. Right-click to open the NPC creation screen, provided the player
 * has the master level, is below the NPC limit and their guild has budget left.
 */
public class NpcTomeItem extends Item {
    /**
     * Forced to a stack size of 1 whatever properties the caller passes.
     */
    public NpcTomeItem(Properties properties) {
        super(properties.stacksTo(1));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Checks and the screen request run on the server only; the client just returns success so
        // the swing animates.
        if (!level.isClientSide && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            if (!CustomNpcEntity.canMaster(sp)) {
                // The number 80 is only a message argument; the actual level test is canMaster.
                sp.displayClientMessage(Component.translatable(
                        "message.zalvoro.npc_master_level", 80)
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // Reaching the limit exactly already refuses, so a player owns at most MAX_NPCS NPCs.
            if (NpcRegistry.get(sp.server).count(sp.getUUID()) >= Config.MAX_NPCS.get()) {
                sp.displayClientMessage(Component.translatable(
                        "message.zalvoro.too_many_npcs", Config.MAX_NPCS.get())
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // The budget belongs to the player's guild; null means the player has no guild.
            Integer left = NpcRegistry.guildLevelsLeft(sp.server, sp.getUUID());
            if (left == null) {
                sp.displayClientMessage(Component.translatable("message.zalvoro.npc_need_guild")
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // Zero or a negative remainder both block creation; the total is only a message argument.
            if (left <= 0) {
                sp.displayClientMessage(Component.translatable(
                        "message.zalvoro.npc_budget_empty", CustomNpcEntity.GUILD_LEVEL_BUDGET)
                        .withStyle(ChatFormatting.RED), true);
                return InteractionResultHolder.fail(stack);
            }
            // The remaining guild budget goes to the client with the screen id, so the screen can
            // show it.
            net.neoforged.neoforge.network.PacketDistributor.sendToPlayer(sp,
                    new OpenScreenPayload(OpenScreenPayload.NPC_CREATION, left));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context,
                                java.util.List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.npc_creation_tome.desc")
                .withStyle(ChatFormatting.GRAY));
    }
}
