/*
 * Carries a single flag, near, in a payload registered under the dismiss_summons id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import io.netty.buffer.ByteBuf;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record DismissSummonsPayload(boolean near) implements CustomPacketPayload {

    public static final Type<DismissSummonsPayload> TYPE = new Type<>(ZalvoRo.id("dismiss_summons"));
    /**
     * A bare boolean needs no registry access, so the codec works on a plain ByteBuf and maps the
     * byte to and from the record.
     */
    public static final StreamCodec<ByteBuf, DismissSummonsPayload> STREAM_CODEC =
            ByteBufCodecs.BOOL.map(DismissSummonsPayload::new, DismissSummonsPayload::near);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
