package com.zalvoro.worldgen;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.RandomizableContainer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.event.level.BlockEvent;

/**
 * Loot left in the containers of generated sites. A container still holding its unrolled loot
 * table is rolled for the player who breaks it, as it is for the player who opens it, so their
 * luck counts and the roll is credited to them; left alone, breaking rolls it for nobody.
 */
public final class StructureLoot {
    private StructureLoot() {}

    /** Lowest priority: a break cancelled elsewhere (claims, spells) rolls nothing. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onBreak(BlockEvent.BreakEvent event) {
        // Skips breaks already cancelled, players that are not server players, and spectators.
        if (event.isCanceled() || !(event.getPlayer() instanceof ServerPlayer player) || player.isSpectator()) return;
        if (event.getLevel().getBlockEntity(event.getPos()) instanceof RandomizableContainer container
                && container.getLootTable() != null) {
            // The loot fills the container before the break goes through, with this player's luck.
            container.unpackLootTable(player);
        }
    }
}
