/*
 * Sends a single long value as a custom packet payload registered under the open_mirror id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenMirrorPayload(long mirror) implements CustomPacketPayload {
    public static final Type<OpenMirrorPayload> TYPE =
            new Type<>(ZalvoRo.id("open_mirror"));
    /**
     * VAR_LONG is variable-length: a value such as 5 takes one byte, while any negative value
     * takes the full ten bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenMirrorPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.VAR_LONG, OpenMirrorPayload::mirror,
                    OpenMirrorPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
