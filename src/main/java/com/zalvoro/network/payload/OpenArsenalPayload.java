/*
 * Defines an empty custom packet payload registered under the open_arsenal id, so the packet type
 * itself is the whole message.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the player's Arsenal. No payload body. */
public record OpenArsenalPayload() implements CustomPacketPayload {
    public static final OpenArsenalPayload INSTANCE = new OpenArsenalPayload();

    public static final Type<OpenArsenalPayload> TYPE =
            new Type<>(ZalvoRo.id("open_arsenal"));

    /**
     * StreamCodec.unit writes no bytes and decodes to INSTANCE, so every received packet is the
     * same shared object.
     */
    public static final StreamCodec<ByteBuf, OpenArsenalPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
