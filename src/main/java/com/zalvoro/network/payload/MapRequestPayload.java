/*
 * Asks for map regions of one dimension, sending region keys and a hash for each, plus a flag that
 * also asks for the map marks. Fields go as the dimension, the regions array, the hashes array,
 * then the boolean, and are read back in that order.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A request for map regions of a dimension, with a hash per region, and optionally for the map marks. */
public record MapRequestPayload(String dim, long[] regions, long[] hashes, boolean marks) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<MapRequestPayload> TYPE = new CustomPacketPayload.Type<>(ZalvoRo.id("map_request"));

	/**
	 * The two arrays are written with separate length prefixes, and the codec does not compare
	 * their lengths.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MapRequestPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
		buf.writeUtf(p.dim);
		buf.writeLongArray(p.regions);
		buf.writeLongArray(p.hashes);
		buf.writeBoolean(p.marks);
	}, buf -> new MapRequestPayload(buf.readUtf(), buf.readLongArray(), buf.readLongArray(), buf.readBoolean()));

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
