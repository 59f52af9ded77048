/*
 * Sends one text string as a custom packet payload registered as send_message.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SendMessagePayload(String text) implements CustomPacketPayload {
    public static final Type<SendMessagePayload> TYPE = new Type<>(ZalvoRo.id("send_message"));
    /**
     * stringUtf8(1024) caps the text at 1024 characters: writing a longer string throws, and
     * reading rejects a longer one, so callers must shorten text before sending.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SendMessagePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.stringUtf8(1024), SendMessagePayload::text,
                    SendMessagePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
