// Stand-in for Minecraft's PlayerList (the game can't be had here): the players on the server; a joining player is put in its level and PlayerLoggedInEvent is posted, kept plain.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    // Operators by id, with their permission level.
    private final Map<UUID, Integer> ops = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public void placeNewPlayer(ServerPlayer player) {
        players.add(player);
        server.getProfileCache().add(player.getGameProfile());
        player.serverLevel().addFreshEntity(player);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    // The player logs out and leaves its level.
    public void remove(ServerPlayer player) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        players.remove(player);
        player.discard();
    }

    // A new player object for the one that asked to respawn (keepAll: return from the End, not a death), put where the old one was; the old one leaves.
    public ServerPlayer respawn(ServerPlayer old, boolean keepAll) {
        ServerPlayer fresh = new ServerPlayer(server, old.serverLevel(), old.getGameProfile(), old.clientInformation());
        fresh.copyAttachmentsFrom(old, server.registryAccess(), !keepAll);
        // The "PlayerPersisted" part of the persistent data is carried over, on death and End return alike.
        if (old.getPersistentData().contains("PlayerPersisted")) {
            fresh.getPersistentData().put("PlayerPersisted", old.getPersistentData().getCompound("PlayerPersisted").copy());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old, !keepAll));
        old.discard();
        int at = players.indexOf(old);
        if (at >= 0) {
            players.set(at, fresh);
        } else {
            players.add(fresh);
        }
        fresh.serverLevel().addFreshEntity(fresh);
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(fresh, keepAll));
        return fresh;
    }

    // An operator with the given permission level (2: game-master commands, as op-permission-level=2).
    public void op(GameProfile profile, int level) {
        ops.put(profile.getId(), level);
    }

    // The player's permission level: its operator level, or 0.
    public int getPermissionLevel(GameProfile profile) {
        return ops.getOrDefault(profile.getId(), 0);
    }

    // Everyone leaves, as when the server stops.
    public void removeAll() {
        for (ServerPlayer p : new ArrayList<>(players)) {
            remove(p);
        }
    }

    public List<ServerPlayer> getPlayers() {
        return Collections.unmodifiableList(players);
    }

    @Nullable
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) {
            if (p.getUUID().equals(id)) {
                return p;
            }
        }
        return null;
    }

    @Nullable
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) {
            if (p.getGameProfile().getName().equalsIgnoreCase(name)) {
                return p;
            }
        }
        return null;
    }

    public void broadcastSystemMessage(Component message, boolean overlay) {
        // Only players get the message; Minecraft's broadcast also sends it to the server log.
        for (ServerPlayer p : players) {
            p.sendSystemMessage(message, overlay);
        }
    }
}
