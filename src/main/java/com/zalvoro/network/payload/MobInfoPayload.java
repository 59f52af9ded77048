/*
 * Server-to-client info on one mob, found by its entity id: its level, a rarity number and a
 * summon flag. The codec sends the three ints as varints and the flag as one byte.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** S2C: level, rarity and summon flag of one mob. */
public record MobInfoPayload(int entityId, int level, int rarity, boolean summon) implements CustomPacketPayload {
	/**
	 * Shorter constructor for callers without a summon flag; it delegates with summon set to
	 * false, so the wire form always includes the flag.
	 */
	public MobInfoPayload(int entityId, int level, int rarity) {
		this(entityId, level, rarity, false);
	}

	public static final Type<MobInfoPayload> TYPE = new Type<>(ZalvoRo.id("mob_info"));
	public static final StreamCodec<RegistryFriendlyByteBuf, MobInfoPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, MobInfoPayload::entityId,
					ByteBufCodecs.VAR_INT, MobInfoPayload::level,
					ByteBufCodecs.VAR_INT, MobInfoPayload::rarity,
					ByteBufCodecs.BOOL, MobInfoPayload::summon,
					MobInfoPayload::new);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
