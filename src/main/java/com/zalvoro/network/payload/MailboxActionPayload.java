/*
 * Client-to-server mailbox action: REQUEST asks for the mailbox view, and READ marks the thread
 * with peer as read. Both fields are always written, action as a varint and peer as a UUID.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * C2S: request the mailbox view, or mark the thread with {@code peer} read.
 */
public record MailboxActionPayload(int action, UUID peer) implements CustomPacketPayload {

	/**
	 * A REQUEST still carries a peer, because the codec encodes the UUID unconditionally; a null
	 * peer fails when its bits are read during encoding.
	 */
	public static final int REQUEST = 0;
	public static final int READ = 1;

	public static final Type<MailboxActionPayload> TYPE = new Type<>(ZalvoRo.id("mailbox_action"));

	public static final StreamCodec<RegistryFriendlyByteBuf, MailboxActionPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, MailboxActionPayload::action,
					UUIDUtil.STREAM_CODEC, MailboxActionPayload::peer,
					MailboxActionPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
