/*
 * Sends one NBT compound as a custom packet payload under the open_guild_teleports id, with the
 * compound as the entire body.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenGuildTeleportsPayload(CompoundTag data) implements CustomPacketPayload {
    public static final Type<OpenGuildTeleportsPayload> TYPE =
            new Type<>(ZalvoRo.id("open_guild_teleports"));
    /**
     * Single-field composite: encoding writes the compound with the vanilla compound-tag codec,
     * and decoding hands the read tag to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuildTeleportsPayload> STREAM_CODEC =
            StreamCodec.composite(ByteBufCodecs.COMPOUND_TAG, OpenGuildTeleportsPayload::data,
                    OpenGuildTeleportsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
