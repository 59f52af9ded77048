/*
 * Sends a block position, an NBT compound, an optional chat component and a boolean as one custom
 * packet payload. The composite codec writes the four fields in record order and reads them back
 * in that order into the canonical constructor.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Opens the Guild Board at {@code pos} with its board data, an optional
 * message and a refresh-only flag.
 */
public record OpenGuildBoardPayload(BlockPos pos, CompoundTag data, Optional<Component> message, boolean refreshOnly)
        implements CustomPacketPayload {
    public static final Type<OpenGuildBoardPayload> TYPE = new Type<>(ZalvoRo.id("open_guild_board"));
    /**
     * Entry order here is the wire order, so reordering entries changes the byte layout that both
     * sides must agree on. The optional component codec records whether a message is present, so
     * an empty Optional is still empty after decoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuildBoardPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC, OpenGuildBoardPayload::pos,
            ByteBufCodecs.COMPOUND_TAG, OpenGuildBoardPayload::data,
            ComponentSerialization.OPTIONAL_STREAM_CODEC, OpenGuildBoardPayload::message,
            ByteBufCodecs.BOOL, OpenGuildBoardPayload::refreshOnly,
            OpenGuildBoardPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
