package com.zalvoro.guide;

import com.zalvoro.network.payload.OpenGuidePayload;
import com.zalvoro.registry.ModItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The adventurer's guide. Using it sends the server's guide index to the player, whose client opens
 * the guide screen. Every player is given one copy, once.
 */
public class GuideBookItem extends Item {

    /** Flag in the "PlayerPersisted" compound, so it survives death. */
    private static final String GIVEN = "zalvoro.guideGiven";

    public GuideBookItem(Properties properties) {
        // A single book per slot.
        super(properties.stacksTo(1));
    }

    /** Gives the book the first time a player joins; later logins do nothing. */
    public static void giveOnce(ServerPlayer player) {
        CompoundTag root = player.getPersistentData();
        // getCompound returns a new empty tag when the key is missing. That is why it is stored
        // back below.
        CompoundTag kept = root.getCompound("PlayerPersisted");
        if (kept.getBoolean(GIVEN)) return;
        // The flag is set before the book is given, so a full inventory drops the book instead of
        // giving it again next login.
        kept.putBoolean(GIVEN, true);
        root.put("PlayerPersisted", kept);
        ItemStack book = new ItemStack(ModItems.GUIDE_BOOK.get());
        if (!player.getInventory().add(book)) player.drop(book, false);
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server sends the index. The client just gets the use animation from
        // sidedSuccess.
        if (player instanceof ServerPlayer sp) {
            PacketDistributor.sendToPlayer(sp, new OpenGuidePayload(GuideIndex.get(sp.server)));
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.guide_book.desc").withStyle(ChatFormatting.GRAY));
    }
}
