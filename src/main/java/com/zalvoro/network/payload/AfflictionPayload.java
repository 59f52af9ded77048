/*
 * Carries an entity id, an element number and a duration from one side of the connection to the
 * other as a custom payload registered under the affliction id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record AfflictionPayload(int entityId, int element, int duration) implements CustomPacketPayload {

    public static final Type<AfflictionPayload> TYPE = new Type<>(ZalvoRo.id("affliction"));
    /**
     * Each field is written as a var-int in the order listed, and decoding feeds the three values
     * to the constructor in that same order, so this list must follow the record's parameters.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, AfflictionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, AfflictionPayload::entityId,
            ByteBufCodecs.VAR_INT, AfflictionPayload::element,
            ByteBufCodecs.VAR_INT, AfflictionPayload::duration,
            AfflictionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
