/*
 * Ties the voice chat API to the mana system. While the voice server runs, its API handle is kept,
 * and a player who cannot pay one charge is stopped from joining or creating a group. Once a
 * second the server tick charges each paying player in a group a percentage of their maximum mana
 * and drops from their group anyone who runs short. It also records who was charged so that
 * paying() can answer. Creative and spectator players are exempt, and so is everyone when the
 * configured percentage is zero or less.
 */
package com.zalvoro.voice;

import com.zalvoro.Config;
import com.zalvoro.registry.ModAttachments;
import com.zalvoro.rpg.PlayerRpgData;
import com.zalvoro.rpg.StatsManager;

import de.maxhenkel.voicechat.api.ForgeVoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatConnection;
import de.maxhenkel.voicechat.api.VoicechatPlugin;
import de.maxhenkel.voicechat.api.VoicechatServerApi;
import de.maxhenkel.voicechat.api.events.CreateGroupEvent;
import de.maxhenkel.voicechat.api.events.Event;
import de.maxhenkel.voicechat.api.events.EventRegistration;
import de.maxhenkel.voicechat.api.events.JoinGroupEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStartedEvent;
import de.maxhenkel.voicechat.api.events.VoicechatServerStoppedEvent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Charges players mana every second while they are in a voice chat group.
 */
@ForgeVoicechatPlugin
public class VoiceMana implements VoicechatPlugin {
    /**
     * Written by the voice server start and stop events and read by the server tick, which copies
     * it into a local so that one pass uses a single value.
     */
    @Nullable
    private static volatile VoicechatServerApi api;

    /**
     * UUIDs of players charged in the latest one-second round. It is a concurrent set, so lookups
     * through paying() can run alongside the tick's update.
     */
    private static final Set<UUID> PAYING = ConcurrentHashMap.newKeySet();

    @Override
    public String getPluginId() {
        return "zalvoro";
    }

    @Override
    public void registerEvents(EventRegistration events) {
        events.registerEvent(VoicechatServerStartedEvent.class, event -> api = event.getVoicechat());
        events.registerEvent(VoicechatServerStoppedEvent.class, event -> {
            api = null;
            PAYING.clear();
        });
        events.registerEvent(JoinGroupEvent.class, event -> refuseIfBroke(event, event.getConnection()));
        events.registerEvent(CreateGroupEvent.class, event -> refuseIfBroke(event, event.getConnection()));
    }

    /**
     * Cancels joining or creating a group when the player cannot afford one charge.
     */
    private static void refuseIfBroke(Event event, @Nullable VoicechatConnection connection) {
        // Missing connections, non-server players and exempt players pass unchecked. A player
        // whose mana equals the cost is also let in.
        if (connection == null || !(connection.getPlayer().getPlayer() instanceof ServerPlayer player)
                || !pays(player)) {
            return;
        }
        if (data(player).getMana() >= cost(player)) {
            return;
        }
        event.cancel();
        // The add-on calls this from its own thread.
        player.server.execute(() -> player.displayClientMessage(
                Component.translatable("message.zalvoro.voice_no_mana",
                        (int) Math.ceil(cost(player)))
                        .withStyle(ChatFormatting.RED), true));
    }

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Runs on every 20th tick, which is once per second at the normal tick rate.
        if (server.getTickCount() % 20 != 0) {
            return;
        }
        VoicechatServerApi voicechat = api;
        // Stays empty while the voice server is down, so the update below then empties PAYING.
        Set<UUID> now = new HashSet<>();

        if (voicechat != null) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                VoicechatConnection connection = voicechat.getConnectionOf(player.getUUID());
                if (connection == null || !connection.isInGroup() || !pays(player)) {
                    continue;
                }
                PlayerRpgData rpg = data(player);
                float cost = cost(player);

                // When the player is short of one charge, they are removed from the group and told
                // why, and no mana is taken.
                if (rpg.getMana() < cost) {
                    connection.setGroup(null);
                    player.displayClientMessage(Component.translatable(
                                    "message.zalvoro.voice_out_of_mana")
                            .withStyle(ChatFormatting.RED), true);
                    continue;
                }
                rpg.setMana(rpg.getMana() - cost);
                now.add(player.getUUID());
            }
        }

        // Keep only the players charged this round.
        PAYING.retainAll(now);
        // Adding after the retain, rather than clearing first, keeps a player charged in both
        // rounds in the set throughout, so a concurrent paying() check never misses them.
        PAYING.addAll(now);
    }

    /** Whether this player's voice is currently being charged. */
    public static boolean paying(ServerPlayer player) {
        return PAYING.contains(player.getUUID());
    }

    private static boolean pays(ServerPlayer player) {
        // A configured percentage of zero or below turns charging off for everyone.
        return !player.isCreative() && !player.isSpectator()
                && Config.VOICE_GROUP_MANA.get() > 0;
    }

    private static float cost(ServerPlayer player) {
        // The cost is the configured percentage of maximum mana, with a floor of 1. With 200 max
        // mana and 3 percent it is 6; with 20 max mana the 0.6 is raised to 1. The refusal message
        // shows it rounded up.
        return (float) Math.max(1, StatsManager.maxMana(player)
                * Config.VOICE_GROUP_MANA.get() / 100.0);
    }

    private static PlayerRpgData data(ServerPlayer player) {
        return player.getData(ModAttachments.PLAYER_DATA);
    }
}
