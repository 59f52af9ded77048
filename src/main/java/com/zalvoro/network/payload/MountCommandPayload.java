/*
 * Sends a numbered command for the mount with the given entity id; both values go as varints,
 * entity id first.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A mount command for the given entity. */
public record MountCommandPayload(int entityId, int command) implements CustomPacketPayload {
	public static final Type<MountCommandPayload> TYPE = new Type<>(ZalvoRo.id("mount_command"));
	/**
	 * The command travels as any int and is not checked against a range here.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MountCommandPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, MountCommandPayload::entityId,
					ByteBufCodecs.VAR_INT, MountCommandPayload::command,
					MountCommandPayload::new);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
