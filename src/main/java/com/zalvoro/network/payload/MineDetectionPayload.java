/*
 * Server-to-client message that switches on mine detection for the given duration, encoded as one
 * varint.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S2C: mine detection for the given duration. */
public record MineDetectionPayload(int duration) implements CustomPacketPayload {
	public static final Type<MineDetectionPayload> TYPE = new Type<>(ZalvoRo.id("mine_detection"));
	/**
	 * A duration under 128 fits in one varint byte: for instance 100 is one byte and 200 is two.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MineDetectionPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, MineDetectionPayload::duration,
					MineDetectionPayload::new);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
