/*
 * Wraps one NBT compound as a custom network payload under the mod's sync_player_data id, so
 * whatever tag it holds can cross the network in a registry-aware buffer.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record SyncPlayerDataPayload(CompoundTag data) implements CustomPacketPayload {
    public static final Type<SyncPlayerDataPayload> TYPE = new Type<>(ZalvoRo.id("sync_player_data"));
    /**
     * The compound-tag codec writes and reads the record's only component, so the tag arrives with
     * its structure intact.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncPlayerDataPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.COMPOUND_TAG, SyncPlayerDataPayload::data, SyncPlayerDataPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
