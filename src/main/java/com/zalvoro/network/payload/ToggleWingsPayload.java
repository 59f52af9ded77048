/*
 * Defines a field-less custom payload under the toggle_wings id, so receiving it is itself the
 * whole message.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ToggleWingsPayload() implements CustomPacketPayload {
    public static final Type<ToggleWingsPayload> TYPE = new Type<>(ZalvoRo.id("toggle_wings"));
    /**
     * A unit codec writes no bytes and decodes to this one shared instance, so every packet of
     * this type is identical.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleWingsPayload> STREAM_CODEC = StreamCodec.unit(new ToggleWingsPayload());
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
