/*
 * Sends back the key of one gate destination as a single string in a payload registered under the
 * gate_choice id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The key of the destination the player picked from the gate listing.
 */
public record GateChoicePayload(String key) implements CustomPacketPayload {

    public static final Type<GateChoicePayload> TYPE = new Type<>(ZalvoRo.id("gate_choice"));
    /**
     * The key is a length-prefixed UTF-8 string and is the only field that is encoded.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GateChoicePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, GateChoicePayload::key,
                    GateChoicePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
