// Stand-in for NeoForge's PayloadRegistrar (the host can't be had here): records each payload's codec and handlers.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    // Payload id -> registration, shared by every registrar (one process holds both sides).
    private static final Map<Object, Registration<?>> REGISTRATIONS = new ConcurrentHashMap<>();

    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(type, codec, handler, null);
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(type, codec, null, handler);
        return this;
    }

    private <T extends CustomPacketPayload> void add(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> toClient, IPayloadHandler<T> toServer) {
        Object id = type.id();
        if (REGISTRATIONS.containsKey(id)) throw new IllegalArgumentException("Payload " + id + " is already registered");
        // The version is only kept; NeoForge also checks it against the other side's version when
        // the two connect.
        REGISTRATIONS.put(id, new Registration<>(codec, toClient, toServer, version));
    }

    // A new round of registration (the mods are loaded again) starts from nothing.
    public static void clear() {
        REGISTRATIONS.clear();
    }

    // Looked up by PacketDistributor when it delivers a payload.
    public static Registration<?> get(CustomPacketPayload.Type<?> type) {
        return REGISTRATIONS.get(type.id());
    }

    public record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
            IPayloadHandler<T> clientHandler, IPayloadHandler<T> serverHandler, String version) {
    }
}
