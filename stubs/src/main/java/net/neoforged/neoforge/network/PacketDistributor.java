// Stand-in for NeoForge's PacketDistributor (the host can't be had here): delivers payloads within this one process,
// as in singleplayer. Each payload goes through its STREAM_CODEC (encoded, then decoded) before its handler runs.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

public final class PacketDistributor {
    private PacketDistributor() {}

    // To the server, as the server player of the local client.
    public static void sendToServer(CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = localPlayer();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) throw new IllegalStateException("No connection to a server");
        ServerPlayer player = server.getPlayerList().getPlayer(local.getUUID());
        if (player == null) throw new IllegalStateException("The local player is not on the server");
        deliver(payload, player, false);
        for (CustomPacketPayload p : payloads) deliver(p, player, false);
    }

    // To that player's client; only the local client exists here, other players have none to receive it.
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = localPlayer();
        if (local == null || !player.getUUID().equals(local.getUUID())) return;
        deliver(payload, local, true);
        for (CustomPacketPayload p : payloads) deliver(p, local, true);
    }

    // To the clients of the players in the entity's level, but not the entity itself.
    public static void sendToPlayersTrackingEntity(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = localPlayer();
        if (local == null || entity.getUUID().equals(local.getUUID()) || !tracks(entity, local.getUUID())) return;
        deliver(payload, local, true);
        for (CustomPacketPayload p : payloads) deliver(p, local, true);
    }

    public static void sendToPlayersTrackingEntityAndSelf(Entity entity, CustomPacketPayload payload, CustomPacketPayload... payloads) {
        Player local = localPlayer();
        if (local == null || !(entity.getUUID().equals(local.getUUID()) || tracks(entity, local.getUUID()))) return;
        deliver(payload, local, true);
        for (CustomPacketPayload p : payloads) deliver(p, local, true);
    }

    private static boolean tracks(Entity entity, UUID viewer) {
        // Every player in the entity's level counts as tracking it here, unlike NeoForge, which
        // sends only to the players whose tracking range holds the entity.
        for (Player p : entity.level().players()) {
            if (p.getUUID().equals(viewer)) return true;
        }
        return false;
    }

    private static Player localPlayer() {
        Minecraft mc = Minecraft.getInstance();
        return mc == null ? null : mc.player;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void deliver(CustomPacketPayload payload, Player receiver, boolean toClient) {
        PayloadRegistrar.Registration reg = PayloadRegistrar.get(payload.type());
        IPayloadHandler handler = reg == null ? null : toClient ? reg.clientHandler() : reg.serverHandler();
        if (handler == null) {
            throw new IllegalStateException("No " + (toClient ? "client" : "server") + "-bound handler for payload " + payload.type().id());
        }
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        RegistryAccess access = server == null ? null : server.registryAccess();
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), access);
        StreamCodec codec = reg.codec();
        codec.encode(buf, payload);
        Object decoded = codec.decode(buf);
        // The handler runs at once, inside the send call, unlike NeoForge, which passes the
        // payload through the connection so the receiving side handles it later.
        handler.handle((CustomPacketPayload) decoded, () -> receiver);
    }
}
