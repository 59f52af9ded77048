/*
 * Server-to-client snapshot of the player's guild as an NBT compound, sent together with an
 * optional chat component. The composite codec writes the compound first and then the optional
 * message, and decodes in the same order.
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
 * S2C: the player's guild view, plus an optional one-line message to show.
 */
public record GuildSyncPayload(CompoundTag view, Optional<Component> message) implements CustomPacketPayload {
	public static final Type<GuildSyncPayload> TYPE = new Type<>(ZalvoRo.id("guild_sync"));

	/**
	 * Field order in the composite fixes the wire layout: view, then message. The optional codec
	 * puts a presence flag before the component, so an empty message costs just that flag.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, GuildSyncPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.COMPOUND_TAG, GuildSyncPayload::view,
					ComponentSerialization.OPTIONAL_STREAM_CODEC, GuildSyncPayload::message,
					GuildSyncPayload::new);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
