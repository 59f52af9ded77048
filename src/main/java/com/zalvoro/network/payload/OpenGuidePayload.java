/*
 * Wraps a single NBT compound in a custom packet payload registered under the open_guide id, so
 * the whole compound travels as one packet.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens the guide, carrying its doc index. */
public record OpenGuidePayload(CompoundTag index) implements CustomPacketPayload {
    public static final Type<OpenGuidePayload> TYPE = new Type<>(ZalvoRo.id("open_guide"));

    /**
     * The compound is the only field and is written with the vanilla compound-tag codec; decoding
     * reads it back and passes it straight to the record constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenGuidePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, OpenGuidePayload::index,
                    OpenGuidePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
