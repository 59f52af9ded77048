/*
 * Client-to-server request to buy one guild shop offer, named only by its index, which the codec
 * writes as a single varint.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** C2S: buy one offer from the guild shop by its index. */
public record GuildShopBuyPayload(int offerIndex) implements CustomPacketPayload {
	public static final Type<GuildShopBuyPayload> TYPE = new Type<>(ZalvoRo.id("guild_shop_buy"));
	/**
	 * The codec accepts any int, negative ones included (those take five bytes), so the index is
	 * not range-checked at this point.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, GuildShopBuyPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, GuildShopBuyPayload::offerIndex,
					GuildShopBuyPayload::new);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
