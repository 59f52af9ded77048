package com.zalvoro.map;

import com.zalvoro.guild.quest.GuildHunts;
import com.zalvoro.human.quest.HuntQuests;
import com.zalvoro.lizard.quest.DefenseQuests;
import com.zalvoro.network.payload.QuestTargetsPayload;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Server side of the quest radar: every 10 ticks, sends each online player the
 * positions of the targets of their hunt, defense and guild hunt quests.
 *
 * <ul>
 *   <li>At most 32 targets per player, nearest first. Players with no targets get an
 *       empty list once, which clears their markers, and then nothing more.</li>
 *   <li>The wire format is {@link QuestTargetsPayload}.</li>
 * </ul>
 */
public final class QuestRadar {
    private QuestRadar() {}

    private static final int INTERVAL = 10;

    /** Players whose marker list was non-empty last packet — used to send the one clearing packet. */
    private static final Set<UUID> SHOWING = new HashSet<>();

    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        // Work runs on one tick in ten; with a tick rate of 20 that is two updates per second per
        // player.
        if (server.getTickCount() % INTERVAL != 0) return;

        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // The three quest sources are simply concatenated, so an entity that is a target of
            // two quests appears twice and takes two of the 32 slots.
            List<Entity> enemies = new ArrayList<>();
            enemies.addAll(HuntQuests.targets(player));
            enemies.addAll(DefenseQuests.targets(player));
            enemies.addAll(GuildHunts.targets(player));
            if (enemies.isEmpty()) {
                // The clearing packet goes out only if the previous packet was non-empty, so an
                // idle player costs nothing after the first empty tick.
                if (SHOWING.remove(player.getUUID())) {
                    PacketDistributor.sendToPlayer(player, new QuestTargetsPayload(List.of()));
                }
                continue;
            }

            // Squared distance keeps the nearest-first order without a square root per entity.
            enemies.sort(Comparator.comparingDouble(e -> e.distanceToSqr(player)));
            List<QuestTargetsPayload.Target> list = new ArrayList<>();
            for (Entity e : enemies) {
                // The cap is applied after sorting, so the 32 kept are always the nearest ones.
                if (list.size() >= 32) break;
                list.add(new QuestTargetsPayload.Target(
                        (float) e.getX(), (float) e.getY(), (float) e.getZ()));
            }
            // Recorded before sending so the next empty tick knows a clearing packet is owed.
            SHOWING.add(player.getUUID());
            PacketDistributor.sendToPlayer(player, new QuestTargetsPayload(list));
        }

        // Drop logged-off players so the set can't grow forever.
        SHOWING.removeIf(id -> server.getPlayerList().getPlayer(id) == null);
    }
}
