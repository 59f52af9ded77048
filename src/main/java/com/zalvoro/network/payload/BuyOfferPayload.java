/*
 * Pairs an entity id with an offer index to request buying one offer from that entity, as a
 * payload registered under the buy_offer id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record BuyOfferPayload(int entityId, int offerIndex) implements CustomPacketPayload {

    public static final Type<BuyOfferPayload> TYPE = new Type<>(ZalvoRo.id("buy_offer"));
    /**
     * Entity id is written first and offer index second, both as var-ints, and decoding passes
     * them to the constructor in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BuyOfferPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, BuyOfferPayload::entityId,
            ByteBufCodecs.VAR_INT, BuyOfferPayload::offerIndex,
            BuyOfferPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
