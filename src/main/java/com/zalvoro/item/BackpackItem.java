/*
 * A single wearable or holdable container whose contents live in the stack's CONTAINER data
 * component. Using it, or calling openWorn, opens a BackpackMenu on the server with a predicate
 * that checks the exact same stack object is still in its inventory slot or still worn. Dropping
 * the bag as an entity and destroying it empties the component and spills the items. Bags cannot
 * go inside other container items.
 */
package com.zalvoro.item;

import com.zalvoro.menu.BackpackMenu;
import com.zalvoro.registry.ModItems;

import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotResult;

/**
 * Backpack — a 27-slot container item.
 *   - Use it (hold + right-click) to open its inventory, or open the worn one.
 *   - Destroyed as a dropped item → all contents spill out via {@link ItemUtils#onContainerDestroyed}.
 */
public class BackpackItem extends Item {

    public static final String SLOT = "backpack";

    public BackpackItem(Properties props) { super(props); }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only the server opens the menu; the client just reports success.
        if (player instanceof ServerPlayer sp) {
            // A held copy locks to its inventory slot (40 is the offhand); a worn copy resolves by identity at runtime.
            int slot = hand == InteractionHand.MAIN_HAND ? sp.getInventory().selected : 40;
            // A main-hand bag is locked to the selected hotbar index (0–8); an offhand bag is
            // locked to slot 40.
            open(sp, stack, slot);
        }
        // sidedSuccess reports SUCCESS on the client and CONSUME on the server.
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }

    /** Opens the currently worn backpack, if any. */
    public static void openWorn(ServerPlayer player) {
        Optional<ItemStack> worn = worn(player);
        if (worn.isEmpty()) {
            // true shows the message on the action bar instead of in chat.
            player.displayClientMessage(Component.translatable("message.zalvoro.no_backpack"), true);
            return;
        }
        // A locked slot of -1 selects the worn-lookup mode in open.
        open(player, worn.get(), -1);
    }

    public static Optional<ItemStack> worn(Player player) {
        // Only the first backpack Curios finds is returned; if none is worn, or there is no Curios
        // inventory, the result is empty.
        return CuriosApi.getCuriosInventory(player)
                .flatMap(inv -> inv.findFirstCurio(ModItems.BACKPACK.get()))
                .map(SlotResult::stack);
    }

    /**
     * The predicate compares with ==, so a moved, split or replaced stack fails the check even if
     * it is an identical copy.
     */
    private static void open(ServerPlayer player, ItemStack bag, int lockedSlot) {
        // The menu stays valid only while the bag is still in its slot or still worn.
        Predicate<Player> stillThere = lockedSlot >= 0
                ? p -> p.getInventory().getItem(lockedSlot) == bag
                : p -> worn(p).filter(s -> s == bag).isPresent();
        // The locked slot is written to the open packet so the client-side menu learns the same
        // slot, or -1 for a worn bag.
        player.openMenu(new SimpleMenuProvider(
                (id, inv, pl) -> BackpackMenu.server(id, inv, bag, lockedSlot, stillThere),
                bag.getHoverName()),
                buf -> buf.writeVarInt(lockedSlot));
        // Leather sound on open.
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                SoundEvents.ARMOR_EQUIP_LEATHER.value(), SoundSource.PLAYERS, 0.6f, 1.1f);
    }

    @Override
    public boolean canFitInsideContainerItems() {
        // Returning false keeps a backpack out of other container items, including another
        // backpack.
        return false; // No bag-in-bag nesting.
    }

    @Override
    public void onDestroyed(ItemEntity entity) {
        // Items with no CONTAINER component are skipped, so nothing spills.
        ItemContainerContents contents = entity.getItem().get(DataComponents.CONTAINER);
        if (contents != null) {
            // Emptying the component before spilling leaves the destroyed stack with no contents,
            // so the items exist only as the spilled copies.
            entity.getItem().set(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
            ItemUtils.onContainerDestroyed(entity, contents.nonEmptyItemsCopy());
        }
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext ctx, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.translatable("item.zalvoro.backpack.desc").withStyle(ChatFormatting.GRAY));
        ItemContainerContents contents = stack.getOrDefault(DataComponents.CONTAINER, ItemContainerContents.EMPTY);
        // Counts occupied slots, not total items: three stacks of 64 gives 3, with 27 passed as
        // the capacity.
        long used = contents.nonEmptyStream().count();
        tooltip.add(Component.translatable("item.zalvoro.backpack.slots", used, 27)
                .withStyle(ChatFormatting.DARK_GRAY));
    }
}
