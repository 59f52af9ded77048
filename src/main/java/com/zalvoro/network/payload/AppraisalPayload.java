/*
 * Describes an appraised entity: its id, level, race and class as chat components, and a list of
 * stat numbers. The codec below turns that into bytes and back, and the record registers under the
 * appraisal id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AppraisalPayload(
        int entityId,
        int level,
        Component race,
        Component cls,
        List<Integer> stats) implements CustomPacketPayload {

    public static final Type<AppraisalPayload> TYPE = new Type<>(ZalvoRo.id("appraisal"));
    /**
     * Race and class go through the component codec in full form, and stats are written as a
     * var-int count followed by one var-int per entry. Decoding keeps the same order, so a stat
     * list of three values costs four var-ints on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AppraisalPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AppraisalPayload::entityId,
            ByteBufCodecs.VAR_INT, AppraisalPayload::level,
            ComponentSerialization.TRUSTED_STREAM_CODEC, AppraisalPayload::race,
            ComponentSerialization.TRUSTED_STREAM_CODEC, AppraisalPayload::cls,
            ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()), AppraisalPayload::stats,
            AppraisalPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
