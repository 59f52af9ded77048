/*
 * Names a mirror by a long and a target by UUID, for a view of that target through the mirror. The
 * codec writes the mirror as a variable-length long and the UUID as two fixed longs.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A view of {@code target} through mirror {@code mirror}. */
public record MirrorViewPayload(long mirror, UUID target) implements CustomPacketPayload {
	public static final Type<MirrorViewPayload> TYPE = new Type<>(ZalvoRo.id("mirror_view"));
	/**
	 * VAR_LONG shrinks small positive values, but a negative mirror value always costs ten bytes.
	 */
	public static final StreamCodec<RegistryFriendlyByteBuf, MirrorViewPayload> STREAM_CODEC =
			StreamCodec.composite(
					ByteBufCodecs.VAR_LONG, MirrorViewPayload::mirror,
					UUIDUtil.STREAM_CODEC, MirrorViewPayload::target,
					MirrorViewPayload::new);
	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}
