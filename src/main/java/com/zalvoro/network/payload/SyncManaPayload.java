/*
 * Sends one float value as a custom packet payload registered as sync_mana.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Syncs the current mana value. */
public record SyncManaPayload(float mana) implements CustomPacketPayload {
    public static final Type<SyncManaPayload> TYPE = new Type<>(ZalvoRo.id("sync_mana"));

    /**
     * FLOAT always writes the raw four-byte value, so the receiver gets exactly the sent float
     * with no rounding or clamping by the codec.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncManaPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.FLOAT, SyncManaPayload::mana,
                    SyncManaPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
