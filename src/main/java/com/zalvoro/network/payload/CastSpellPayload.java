/*
 * Names a spell to cast as a single string inside a payload registered under the cast_spell id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record CastSpellPayload(String spell) implements CustomPacketPayload {

    public static final Type<CastSpellPayload> TYPE = new Type<>(ZalvoRo.id("cast_spell"));
    /**
     * The spell name is sent as a length-prefixed UTF-8 string, and decoding builds the record
     * from that one value.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CastSpellPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, CastSpellPayload::spell,
            CastSpellPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
