/*
 * Carries an NPC's skin image bytes, keyed by the NPC's UUID. The encoder writes the UUID and the
 * length-prefixed byte array. The decoder reads the UUID and then the array, with the length
 * capped at CustomNpcEntity.MAX_SKIN_BYTES.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;

import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** An NPC's skin as PNG bytes, at most 65536 of them. */
public record NpcSkinPayload(UUID npc, byte[] png) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<NpcSkinPayload> TYPE = new CustomPacketPayload.Type<>(ZalvoRo.id("npc_skin"));

	/**
	 * readByteArray with a limit throws during decoding as soon as the length prefix exceeds it,
	 * before any image bytes are read.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, NpcSkinPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
		buf.writeUUID(p.npc);
		buf.writeByteArray(p.png);
	}, buf -> new NpcSkinPayload(buf.readUUID(), buf.readByteArray(CustomNpcEntity.MAX_SKIN_BYTES)));

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
