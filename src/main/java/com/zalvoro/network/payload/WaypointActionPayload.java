package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A waypoint change from the map screen. Action 0 adds (id -1), 1 deletes id, 2 renames and
 * recolours id. Name, position and colour are checked by the receiver.
 */
public record WaypointActionPayload(int action, int id, String name, String dim, int x, int y, int z, int color)
        implements CustomPacketPayload {

    public static final CustomPacketPayload.Type<WaypointActionPayload> TYPE =
            new CustomPacketPayload.Type<>(ZalvoRo.id("waypoint_action"));

    // Eight fields are more than StreamCodec.composite takes, so the fields are written by hand,
    // in the order of the record.
    public static final StreamCodec<RegistryFriendlyByteBuf, WaypointActionPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
        // The reader below takes these eight fields in exactly this order. Moving one write
        // without its read shifts every later field.
        buf.writeVarInt(p.action);
        buf.writeVarInt(p.id);
        // writeUtf and readUtf use FriendlyByteBuf's default length cap, so a longer name or dim
        // fails the packet.
        buf.writeUtf(p.name);
        buf.writeUtf(p.dim);
        // Coordinates are var-ints: small positive values are short, and any negative coordinate
        // costs five bytes.
        buf.writeVarInt(p.x);
        buf.writeVarInt(p.y);
        buf.writeVarInt(p.z);
        buf.writeVarInt(p.color);
    }, buf -> new WaypointActionPayload(buf.readVarInt(), buf.readVarInt(), buf.readUtf(), buf.readUtf(),
            buf.readVarInt(), buf.readVarInt(), buf.readVarInt(), buf.readVarInt()));

    @Override
    public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
