package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the backpack the player is wearing. No payload body: the server finds the worn bag itself. */
public record OpenBackpackPayload() implements CustomPacketPayload {
    /** Shared single instance; the unit codec returns this exact object on decode. */
    public static final OpenBackpackPayload INSTANCE = new OpenBackpackPayload();

    /**
     * The id is what travels on the wire; both sides must register the payload under this same id.
     */
    public static final Type<OpenBackpackPayload> TYPE =
            new Type<>(ZalvoRo.id("open_backpack"));

    /**
     * Nothing is written or read, so the packet is only its type id.
     */
    public static final StreamCodec<ByteBuf, OpenBackpackPayload> STREAM_CODEC =
            StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
