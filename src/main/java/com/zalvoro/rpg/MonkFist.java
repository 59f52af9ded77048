package com.zalvoro.rpg;

import com.zalvoro.registry.ModAttachments;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingSwapItemsEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * У монаха слот 0 хотбара оставлен под кулак: предметы из него убираются,
 * а положить туда предмет обменом рук нельзя.
 */
public final class MonkFist {

    /** Слот, который уходит кулаку. */
    public static final int SLOT = 0;

    private MonkFist() {}

    /** Поставщик класса игрока на клиенте. */
    @Nullable
    public static Function<Player, RpgClass> clientClass;

    public static boolean reserved(@Nullable Player p) {
        if (p == null || p.isSpectator()) return false;
        // On the client the class comes from the supplier. With no supplier installed, nobody
        // counts as a monk there.
        RpgClass cls = p.level().isClientSide
                ? (clientClass != null ? clientClass.apply(p) : null)
                : p.getData(ModAttachments.PLAYER_DATA)
                        .passiveClass();
        return cls == RpgClass.MONK;
    }

    /** Первый пустой слот инвентаря, кроме слота кулака. */
    public static int freeSlot(Inventory inv) {
        for (int i = 0; i < inv.items.size(); i++) {
            if (i != SLOT && inv.items.get(i).isEmpty()) return i;
        }
        // Returns -1 when every slot other than slot 0 is occupied.
        return -1;
    }

    /** Убрать предмет из слота кулака в инвентарь или выбросить. */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        Player p = event.getEntity();
        // Runs on the server only, once every 5 ticks.
        if (p.level().isClientSide || p.tickCount % 5 != 0 || !reserved(p)) return;
        Inventory inv = p.getInventory();
        ItemStack stack = inv.getItem(SLOT);
        if (stack.isEmpty()) return;
        // The slot is emptied before the stack is re-added, so the item is not lost when it is
        // moved.
        inv.setItem(SLOT, ItemStack.EMPTY);
        // When the inventory is full, the item is dropped instead.
        if (!inv.add(stack)) p.drop(stack, false);
        p.displayClientMessage(
                Component.translatable("message.zalvoro.monk_fist_slot"), true);
    }

    /** Не давать положить предмет в слот кулака обменом рук. */
    @SubscribeEvent
    public static void onSwapHands(LivingSwapItemsEvent.Hands event) {
        // Runs on both sides. Cancelling on the client as well keeps its view consistent with the
        // server.
        if (!(event.getEntity() instanceof Player p) || !reserved(p)
                || p.getInventory().selected != SLOT) return;
        if (event.getItemSwappedToMainHand().isEmpty()) return;   // пустая рука - законна
        // Only blocked when the item would land in main hand while slot 0 is selected.
        event.setCanceled(true);
        if (!p.level().isClientSide) {
            p.displayClientMessage(
                    Component.translatable("message.zalvoro.monk_fist_slot"), true);
        }
    }
}
