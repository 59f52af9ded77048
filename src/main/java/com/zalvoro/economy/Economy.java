package com.zalvoro.economy;

import com.zalvoro.network.payload.RewardPopupPayload;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.RpgSync;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Gold helpers. Gold is tracked on {@link PlayerRpgData}.
 */
public final class Economy {
    private Economy() {}

    public static long getGold(Player player) {
        return player.getData(ModAttachments.PLAYER_DATA).getGold();
    }

    /** Add gold; if {@code popup}, shows the floating reward popup. */
    public static void addGold(ServerPlayer player, long amount, boolean popup) {
        // Zero or negative amounts are ignored, so addGold never lowers gold.
        if (amount <= 0) return;
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // RpgSync.sync runs after every change so the client's gold display matches.
        data.addGold(amount);
        RpgSync.sync(player);
        if (popup) {
            // The first popup field is passed as 0, leaving only the gold amount shown.
            PacketDistributor.sendToPlayer(player, new RewardPopupPayload(0L, amount));
        }
    }

    /** Spend gold. Returns false (and does nothing) if the player can't afford it. */
    public static boolean spend(ServerPlayer player, long amount) {
        // A negative amount is refused so spend cannot be used to add gold.
        if (amount < 0) return false;
        PlayerRpgData data = player.getData(ModAttachments.PLAYER_DATA);
        // All-or-nothing: gold never goes below zero through this method.
        if (data.getGold() < amount) return false;
        data.setGold(data.getGold() - amount);
        RpgSync.sync(player);
        return true;
    }

    /** Formats an amount with spaces as thousands separators. */
    public static String format(long gold) {
        // Grouping follows the default locale, then commas become spaces: 1234567 gives "1 234
        // 567".
        return String.format("%,d", gold).replace(',', ' ');
    }
}
