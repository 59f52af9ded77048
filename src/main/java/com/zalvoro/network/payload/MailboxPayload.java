/*
 * Server-to-client mailbox view as an NBT compound, with an optional notice component and a flag
 * saying mail has arrived. The codec writes the view, then the notice behind a presence flag, then
 * the boolean.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * S2C: the player's mailbox view, plus an optional one-line notice to show.
 * {@code arrived} flags that mail has arrived.
 */
public record MailboxPayload(CompoundTag view, Optional<Component> notice, boolean arrived) implements CustomPacketPayload {
	public static final Type<MailboxPayload> TYPE = new Type<>(ZalvoRo.id("mailbox"));

	/**
	 * ByteBufCodecs.optional puts a boolean before the component, so an absent notice is a single
	 * false byte, followed directly by the arrived byte.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MailboxPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.COMPOUND_TAG, MailboxPayload::view,
					ByteBufCodecs.optional(ComponentSerialization.STREAM_CODEC), MailboxPayload::notice,
					ByteBufCodecs.BOOL, MailboxPayload::arrived,
					MailboxPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
