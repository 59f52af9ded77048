/*
 * Marks a player's death spot on the shared atlas: at lowest priority it skips canceled events,
 * builds a label from the in-game day and the client's language, and adds a waypoint at the block
 * position. On success it resends marks to the online members of the player's circle; on failure
 * it tells the player.
 */
package com.zalvoro.map;

import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;

/** Adds an automatic waypoint where a player dies, handled server-side from the LivingDeathEvent. */
public final class DeathMarkers {

    /** Ink used for death waypoints. */
    public static final int INK = 3;

    private DeathMarkers() {
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        if (event.isCanceled() || !(event.getEntity() instanceof ServerPlayer p)) return;
        // Example: day time 30000 gives 30000 / 24000 = 1, plus 1, so day 2; time 0 counts as day
        // 1.
        long day = p.level().getDayTime() / 24000L + 1;
        // Any language code starting with "fr" gets the French label; all others get English.
        boolean fr = p.clientInformation().language().startsWith("fr");
        String name = (fr ? "\u2620 Mort, jour " : "\u2620 Death, day ") + day;

        WorldAtlas atlas = WorldAtlas.get(p.server);
        String dim = p.level().dimension().location().toString();
        var wp = atlas.addWaypoint(p.getUUID(), p.getGameProfile().getName(), name, dim, p.getBlockX(), p.getBlockY(),
                p.getBlockZ(), INK);
        // A null waypoint ends the handler with a red error and no refresh.
        if (wp == null) {
            p.sendSystemMessage(Component.translatable("message.zalvoro.map.too_many", 100).withStyle(ChatFormatting.RED));
            return;
        }
        // Refresh the marks of the player's circle members who are online.
        for (UUID u : MapService.circle(p.server, p.getUUID())) {
            ServerPlayer member = p.server.getPlayerList().getPlayer(u);
            // getPlayer returns null for offline members, who are skipped.
            if (member != null) {
                MapService.sendMarks(member, true);
            }
        }
    }
}
