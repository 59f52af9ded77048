/*
 * Sends one map region of a dimension: a dimension string, a long region key, a long array mask
 * and a raw byte array. The codec writes the four fields in order, each array prefixed by its
 * length, and reads them back the same way.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One map region of a dimension: its key, a mask and the data bytes. */
public record MapRegionPayload(String dim, long key, long[] mask, byte[] data) implements CustomPacketPayload {

	public static final CustomPacketPayload.Type<MapRegionPayload> TYPE = new CustomPacketPayload.Type<>(ZalvoRo.id("map_region"));

	/**
	 * The record keeps the array references it was built with, and a record's equals and hashCode
	 * compare array components by identity, not by content.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MapRegionPayload> STREAM_CODEC = StreamCodec.of((buf, p) -> {
		buf.writeUtf(p.dim);
		buf.writeLong(p.key);
		buf.writeLongArray(p.mask);
		buf.writeByteArray(p.data);
	}, buf -> new MapRegionPayload(buf.readUtf(), buf.readLong(), buf.readLongArray(), buf.readByteArray()));

	@Override
	public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
