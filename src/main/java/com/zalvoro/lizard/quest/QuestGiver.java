/*
 * Lists what the quest engine needs from a quest giver: identity, positions, distance checks, and
 * completion and action callbacks.
 */
package com.zalvoro.lizard.quest;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/** The interface the quest engine needs from a quest-giving entity. */
public interface QuestGiver {
    UUID getUUID();
    @Nullable
    BlockPos getVillageCenter();
    BlockPos blockPosition();
    double distanceToSqr(Entity other);
    void markCompleted(ServerPlayer player, QuestOffer.Type type);
    /**
     * Returns false unless an implementer overrides it.
     */
    default boolean undeadRaids() { return false; }
    void handleQuestAction(ServerPlayer player, int action);
}
