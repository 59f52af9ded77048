package com.zalvoro.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.OwnableEntity;

/**
 * Single check for "is this entity attributable to a player?". An entity counts when it is a
 * raised ally, or when its owner (class summon tag, owned minion or ownable entity) is a player.
 */
public final class SummonOrigin {
    private SummonOrigin() {}

    /** {@code true} for raised allies, or when the recorded owner UUID is online or a known server profile. */
    public static boolean byPlayer(Entity e) {
        // Raised allies count regardless of owner.
        if (RaisedAllies.raised(e)) return true;
        UUID owner = ClassSummons.ownerOf(e);
        // Owner sources are tried in order and the first non-null wins, so a class-summon tag
        // shadows a minion or ownable owner.
        if (owner == null && e instanceof IOwnedMinion m) owner = m.getOwnerUUID();
        if (owner == null && e instanceof OwnableEntity o) owner = o.getOwnerUUID();
        return owner != null && player(e.getServer(), owner);
    }

    /**
     * A null server (an entity outside a server world) is never attributed to a player.
     */
    private static boolean player(@Nullable MinecraftServer server, UUID id) {
        if (server == null) return false;
        if (server.getPlayerList().getPlayer(id) != null) return true;
        GameProfileCache cache = server.getProfileCache();
        // Offline owners still count when the server's profile cache knows the UUID; an unknown
        // UUID, or a missing cache, does not.
        return cache != null && cache.get(id).isPresent();
    }
}
