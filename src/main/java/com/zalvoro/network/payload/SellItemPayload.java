/*
 * Sends an entity id, an int index and a boolean flag as one custom packet payload registered as
 * sell_item.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sells to the merchant entity {@code entityId}; {@code buybackIndex} and
 *  {@code all} select what is sold or bought back. */
public record SellItemPayload(int entityId, int buybackIndex, boolean all)
        implements CustomPacketPayload {
    public static final Type<SellItemPayload> TYPE = new Type<>(ZalvoRo.id("sell_item"));

    /**
     * Writes entityId and buybackIndex as VarInts and all as one byte, in that order; the codec
     * still accepts a negative buybackIndex, which encodes in five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SellItemPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, SellItemPayload::entityId,
                    ByteBufCodecs.VAR_INT, SellItemPayload::buybackIndex,
                    ByteBufCodecs.BOOL, SellItemPayload::all,
                    SellItemPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
