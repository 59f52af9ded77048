package com.zalvoro;

import com.mojang.authlib.GameProfile;
import com.zalvoro.client.ZalvoRoClient;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

// Boots the mod once per test run, the way the example does: both @Mod classes loaded in the stand-in host, the server
// started, one player with level-2 commands on it and on the local client.
public final class GameBoot {
    public static final GameProfile PROFILE =
            new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes(StandardCharsets.UTF_8)), "Player");

    private static ModLoader loader;
    private static MinecraftServer server;

    private GameBoot() {
    }

    public static synchronized MinecraftServer server() {
        if (server == null) {
            loader = ModLoader.load(Dist.CLIENT, ZalvoRo.class, ZalvoRoClient.class);
            MinecraftServer s = new MinecraftServer();
            s.start();
            s.getPlayerList().op(PROFILE, 2);
            Minecraft mc = Minecraft.getInstance();
            ClientPacketListener connection = new ClientPacketListener();
            mc.connect(connection, s.getResourceManager());
            mc.level = new ClientLevel(Level.OVERWORLD, s.registryAccess());
            mc.player = new LocalPlayer(mc.level, PROFILE, connection);
            s.getPlayerList().placeNewPlayer(new ServerPlayer(s, s.overworld(), PROFILE, ClientInformation.createDefault()));
            s.tickServer(() -> true);
            server = s;
        }
        return server;
    }

    public static ModLoader loader() {
        server();
        return loader;
    }

    // The server's player (a new object after it respawns).
    public static ServerPlayer player() {
        return server().getPlayerList().getPlayer(PROFILE.getId());
    }
}
