/*
 * Client-to-server order to the NPC with the given entity id. kind selects one of the seven
 * constants from ORDER to FOLLOW_DISTANCE, and value is its argument. All three ints go as varints
 * in the order entity id, kind, value.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * C2S: one order to an NPC; {@code kind} is one of the constants below and
 * {@code value} its argument.
 */
public record NpcOrderPayload(int entityId, int kind, int value) implements CustomPacketPayload {
	/**
	 * These constants are the wire values of kind, so renumbering one changes what an encoded
	 * order means to the side that decodes it.
	 */
	public static final int ORDER = 0;
	public static final int STANCE = 1;
	public static final int UNEQUIP = 2;
	public static final int MOUNT = 3;
	public static final int DISMOUNT = 4;
	public static final int INVENTORY = 5;
	public static final int FOLLOW_DISTANCE = 6;

	public static final CustomPacketPayload.Type<NpcOrderPayload> TYPE = new CustomPacketPayload.Type<>(ZalvoRo.id("npc_order"));
	public static final StreamCodec<RegistryFriendlyByteBuf, NpcOrderPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_INT, NpcOrderPayload::entityId,
					ByteBufCodecs.VAR_INT, NpcOrderPayload::kind,
					ByteBufCodecs.VAR_INT, NpcOrderPayload::value,
					NpcOrderPayload::new);

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
