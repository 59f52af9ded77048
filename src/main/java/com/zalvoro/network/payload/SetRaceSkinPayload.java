/*
 * Sends one int index as a custom packet payload registered as set_race_skin.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the player's chosen race skin index. */
public record SetRaceSkinPayload(int index) implements CustomPacketPayload {
    public static final Type<SetRaceSkinPayload> TYPE = new Type<>(ZalvoRo.id("set_race_skin"));

    /**
     * The index is a VarInt, so values from 0 to 127 take one byte; the codec does no range check,
     * so the receiver must validate the index.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetRaceSkinPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SetRaceSkinPayload::index,
                    SetRaceSkinPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
