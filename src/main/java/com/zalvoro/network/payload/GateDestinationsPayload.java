/*
 * Sends a list of gate destinations, each with key, name, owner, block coordinates and color. The
 * hand-written codec puts a count first and then each entry's fields, and both the encoder and the
 * decoder clamp that count to MAX.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The gate destinations a player may travel to. Both encoding and decoding
 * stop after {@link #MAX} entries.
 */
public record GateDestinationsPayload(List<Destination> destinations) implements CustomPacketPayload {

    /**
     * One destination entry: three strings, then x, y, z and a color value, all carried as
     * var-ints.
     */
    public record Destination(String key, String name, String owner, int x, int y, int z, int color) {}

    public static final Type<GateDestinationsPayload> TYPE = new Type<>(ZalvoRo.id("gate_destinations"));
    /** Most destinations carried by one payload. */
    public static final int MAX = 128;
    public static final StreamCodec<RegistryFriendlyByteBuf, GateDestinationsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Only the first MAX entries are sent. With 200 destinations, n is 128 and
                        // entries 128 to 199 are left out of the packet.
                        int n = Math.min(MAX, p.destinations.size());
                        buf.writeVarInt(n);
                        for (int i = 0; i < n; i++) {
                            Destination d = p.destinations.get(i);
                            // Strings use the default writeUtf length limit, and the order key,
                            // name, owner, x, y, z, color must match the reader below.
                            buf.writeUtf(d.key);
                            buf.writeUtf(d.name);
                            buf.writeUtf(d.owner);
                            buf.writeVarInt(d.x);
                            buf.writeVarInt(d.y);
                            buf.writeVarInt(d.z);
                            buf.writeVarInt(d.color);
                        }
                    },
                    buf -> {
                        // The count read from the buffer is clamped to MAX before the list is
                        // sized, so a count of 500 still allocates and reads only 128 entries.
                        int n = Math.min(MAX, buf.readVarInt());
                        List<Destination> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            // Constructor arguments are evaluated left to right, so the reads
                            // happen in the same order the encoder wrote the fields.
                            list.add(new Destination(
                                    buf.readUtf(), buf.readUtf(), buf.readUtf(),
                                    buf.readVarInt(), buf.readVarInt(), buf.readVarInt(),
                                    buf.readVarInt()));
                        }
                        return new GateDestinationsPayload(list);
                    });

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
