/*
 * Carries a list of guild mates, each as a UUID, a name, a dimension string and x/z integers, to
 * and from the network. The hand-written codec writes a count and then each mate's fields in a
 * fixed order. The decoder reads them back in that same order, so both lambdas must change
 * together.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * The guildmates' positions: id, name, dimension and x/z of each one.
 */
public record GuildMatesPayload(List<Mate> mates) implements CustomPacketPayload {

	public static final Type<GuildMatesPayload> TYPE = new Type<>(ZalvoRo.id("guild_mates"));

	public record Mate(UUID id, String name, String dim, int x, int z) {
	}

	public static final StreamCodec<RegistryFriendlyByteBuf, GuildMatesPayload> STREAM_CODEC =
			StreamCodec.of((buf, p) -> {
				buf.writeVarInt(p.mates.size());
				for (Mate m : p.mates) {
					buf.writeUUID(m.id);
					buf.writeUtf(m.name);
					buf.writeUtf(m.dim);
					// Coordinates go as varints, so a negative value such as x = -100 always takes
					// five bytes, while small positive ones take one or two.
					buf.writeVarInt(m.x);
					buf.writeVarInt(m.z);
				}
			}, buf -> {
				int n = buf.readVarInt();
				List<Mate> mates = new ArrayList<>(n);
				for (int i = 0; i < n; i++)
					mates.add(new Mate(buf.readUUID(), buf.readUtf(), buf.readUtf(), buf.readVarInt(), buf.readVarInt()));
				return new GuildMatesPayload(mates);
			});

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
