/*
 * Sends an int slot and a string id together as one custom packet payload registered as
 * quick_slot.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Places a spell (by id) into a quick-slot. */
public record QuickSlotPayload(int slot, String spell) implements CustomPacketPayload {
    public static final Type<QuickSlotPayload> TYPE = new Type<>(ZalvoRo.id("quick_slot"));

    /**
     * The slot is written first as a VarInt, then the spell as length-prefixed UTF-8 under
     * STRING_UTF8's 32767-character limit, and both are decoded in that order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuickSlotPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, QuickSlotPayload::slot,
                    ByteBufCodecs.STRING_UTF8, QuickSlotPayload::spell,
                    QuickSlotPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
