package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Tells the client to open a merchant's shop. The merchant type travels as its ordinal; the
 * receiver resolves it with MerchantType.byOrdinal.
 */
public record OpenShopPayload(int entityId, int merchantType) implements CustomPacketPayload {

    public static final Type<OpenShopPayload> TYPE = new Type<>(ZalvoRo.id("open_shop"));
    /**
     * Fields go in record order, entity id first, then merchant type. Both are VAR_INTs: 0 to 127
     * take one byte, and negatives take five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenShopPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenShopPayload::entityId,
            ByteBufCodecs.VAR_INT, OpenShopPayload::merchantType,
            OpenShopPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
