package com.zalvoro.furniture;

import com.zalvoro.registry.ModFurniture;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * The Remote Mirror Block's item. Two rules, both stored on the item:
 *
 * <ul>
 *   <li><b>binding</b> — a bound mirror can only be placed by its owner.
 *   <li><b>unique</b> — it can't be dropped, and it survives death:
 *       {@link #stashOnDeath} sets it aside and {@link #restoreAfterDeath} returns it
 *       to the respawned player.
 * </ul>
 */
public class RemoteMirrorItem extends BlockItem {
    /**
     * The owner UUID is the value checked against the placer; the name is kept only for display.
     */
    private static final String OWNER = "MirrorOwner";
    private static final String OWNER_NAME = "MirrorOwnerName"; // tooltip only, no uuid lookups at hover time
    private static final String KEPT = "zalvoro.mirror_kept";

    public RemoteMirrorItem(Block block, Properties properties) { super(block, properties); }

    /** Bind a mirror to its owner. */
    public static void bind(ItemStack stack, Player owner) {
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> {
            tag.putUUID(OWNER, owner.getUUID());
            tag.putString(OWNER_NAME, owner.getGameProfile().getName());
        });
    }

    public static UUID owner(ItemStack stack) {
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        // Null means unbound, and an unbound mirror can be placed by anyone.
        return cd != null && cd.contains(OWNER) ? cd.copyTag().getUUID(OWNER) : null;
    }

    @Override
    public InteractionResult useOn(UseOnContext ctx) {
        UUID owner = owner(ctx.getItemInHand());
        Player p = ctx.getPlayer();
        // A null player, such as a non-player placer, skips the owner check.
        if (owner != null && p != null && !owner.equals(p.getUUID())) {
            if (!ctx.getLevel().isClientSide) {
                p.displayClientMessage(Component.translatable("message.zalvoro.mirror_bound")
                        .withStyle(ChatFormatting.RED), true);
            }
            // FAIL on both sides keeps the client from predicting a placement the server refuses.
            return InteractionResult.FAIL;
        }
        return super.useOn(ctx);
    }

    /** Unique item: it can't be dropped (death is handled by {@link #stashOnDeath}). */
    @Override
    public boolean onDroppedByPlayer(ItemStack stack, Player player) {
        // Returning false cancels every drop by the player, the drop key included.
        return false;
    }

    @Override
    public void appendHoverText(ItemStack stack, Item.TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        super.appendHoverText(stack, ctx, tooltip, flag);
        CustomData cd = stack.get(DataComponents.CUSTOM_DATA);
        if (cd != null && cd.contains(OWNER_NAME)) {
            tooltip.add(Component.translatable("block.zalvoro.remote_mirror.bound",
                    cd.copyTag().getString(OWNER_NAME)).withStyle(ChatFormatting.GOLD));
        }
    }

    /** Death: take every mirror out of the inventory and keep it in persistent data. */
    public static void stashOnDeath(ServerPlayer p) {
        ListTag list = new ListTag();
        // Every matching slot is emptied, so all mirrors are kept and none drops with the death
        // loot.
        for (int i = 0; i < p.getInventory().getContainerSize(); i++) {
            ItemStack s = p.getInventory().getItem(i);
            if (s.is(ModFurniture.REMOTE_MIRROR_ITEM.get())) {
                list.add(s.save(p.registryAccess()));
                p.getInventory().setItem(i, ItemStack.EMPTY);
            }
        }
        // No tag is written when there are no mirrors, so restoreAfterDeath returns at its isEmpty
        // check.
        if (list.isEmpty()) return;
        CompoundTag tag = new CompoundTag();
        tag.put("Items", list);
        // A second death before respawn would replace any earlier stored list under this key.
        p.getPersistentData().put(KEPT, tag);
    }

    /** Respawn: give the set-aside mirrors from the old player to the new one,
     * dropping any that don't fit. */
    public static void restoreAfterDeath(Player original, ServerPlayer fresh) {
        // Read from the old player entity, whose persistent data holds the stash written at death.
        CompoundTag tag = original.getPersistentData().getCompound(KEPT);
        if (tag.isEmpty()) return;
        // The key is removed before giving items back so a second respawn call cannot duplicate
        // them.
        original.getPersistentData().remove(KEPT);
        for (Tag t : tag.getList("Items", Tag.TAG_COMPOUND)) {
            // Stacks that can't be parsed are skipped without error.
            ItemStack.parse(fresh.registryAccess(), t).ifPresent(s -> {
                // A mirror that doesn't fit drops at the new player's feet, not at the death spot.
                if (!fresh.getInventory().add(s)) fresh.drop(s, false);
            });
        }
    }
}
