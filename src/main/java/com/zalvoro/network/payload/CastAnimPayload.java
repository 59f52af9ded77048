/*
 * Wraps an entity id, a pose number and a duration in a payload registered under the cast_anim id,
 * so that the receiving side can play the pose.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Plays cast pose {@code pose} on entity {@code entityId} for {@code duration}.
 */
public record CastAnimPayload(int entityId, int pose, int duration) implements CustomPacketPayload {

    public static final Type<CastAnimPayload> TYPE = new Type<>(ZalvoRo.id("cast_anim"));
    /**
     * The three values are var-ints in declaration order; small numbers such as a pose of 2 or a
     * duration of 40 take one byte each.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastAnimPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, CastAnimPayload::entityId,
            ByteBufCodecs.VAR_INT, CastAnimPayload::pose,
            ByteBufCodecs.VAR_INT, CastAnimPayload::duration,
            CastAnimPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
