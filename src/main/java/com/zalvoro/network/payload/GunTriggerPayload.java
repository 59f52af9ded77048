/*
 * Client-to-server notice of the trigger state: true when pressed, false when released. The state
 * is encoded as one boolean, so the receiver learns each press and each release as its own
 * payload.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * C2S: the trigger was pressed ({@code down}) or released.
 */
public record GunTriggerPayload(boolean down) implements CustomPacketPayload {
	public static final Type<GunTriggerPayload> TYPE = new Type<>(ZalvoRo.id("gun_trigger"));
	/**
	 * BOOL writes a single byte, so this payload's body is exactly one byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, GunTriggerPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.BOOL, GunTriggerPayload::down,
					GunTriggerPayload::new);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
