/*
 * Sends a single string id as a custom packet payload registered as select_spell.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Selects a spell (by id). */
public record SelectSpellPayload(String spell) implements CustomPacketPayload {
    public static final Type<SelectSpellPayload> TYPE = new Type<>(ZalvoRo.id("select_spell"));

    /**
     * The id is the only field, written as length-prefixed UTF-8 under STRING_UTF8's
     * 32767-character limit, and decoding passes it straight to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SelectSpellPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SelectSpellPayload::spell,
                    SelectSpellPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
