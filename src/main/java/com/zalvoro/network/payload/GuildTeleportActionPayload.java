/*
 * Client request that either travels with or renames a guild teleporter, chosen by the action
 * constant. The codec writes action and teleporter as varints and the name as a UTF-8 string
 * capped at twice MAX_NAME.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * name is encoded whatever the action, so a TRAVEL request must still carry a non-null string.
 */
public record GuildTeleportActionPayload(int action, int teleporter, String name) implements CustomPacketPayload {

	/** Values of {@code action}. */
	public static final int TRAVEL = 0;
	public static final int RENAME = 1;

	/**
	 * The wire cap is MAX_NAME * 2 = 64 characters, so a 40-character name still passes the codec,
	 * while one over 64 fails to encode or decode.
	 */
	public static final int MAX_NAME = 32;

	public static final Type<GuildTeleportActionPayload> TYPE = new Type<>(ZalvoRo.id("guild_teleport_action"));
	public static final StreamCodec<RegistryFriendlyByteBuf, GuildTeleportActionPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, GuildTeleportActionPayload::action,
					ByteBufCodecs.VAR_INT, GuildTeleportActionPayload::teleporter,
					ByteBufCodecs.stringUtf8(MAX_NAME * 2), GuildTeleportActionPayload::name,
					GuildTeleportActionPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
