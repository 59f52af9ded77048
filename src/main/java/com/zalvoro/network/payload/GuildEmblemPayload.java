/*
 * Sends a guild emblem as a pixel byte array and a background value in a payload registered under
 * the guild_emblem id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Sets the guild emblem: up to 256 pixel bytes plus a background value.
 */
public record GuildEmblemPayload(byte[] pixels, int background) implements CustomPacketPayload {

    public static final Type<GuildEmblemPayload> TYPE = new Type<>(ZalvoRo.id("guild_emblem"));
    /**
     * The pixel array is written with a length prefix and limited to 256 bytes, so 257 bytes fail
     * to encode or decode. The background follows as a var-int.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuildEmblemPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.byteArray(256), GuildEmblemPayload::pixels,
                    ByteBufCodecs.VAR_INT, GuildEmblemPayload::background,
                    GuildEmblemPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
