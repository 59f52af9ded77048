/*
 * Sends two long values, xp and then gold, as one custom packet payload registered as
 * reward_popup.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Shows a reward popup with the XP and gold gained. */
public record RewardPopupPayload(long xp, long gold) implements CustomPacketPayload {
    public static final Type<RewardPopupPayload> TYPE =
            new Type<>(ZalvoRo.id("reward_popup"));

    /**
     * Both longs are VarLongs, written xp first and read back in that order: a value of 250 takes
     * two bytes, and any negative value takes ten.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, RewardPopupPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_LONG, RewardPopupPayload::xp,
                    ByteBufCodecs.VAR_LONG, RewardPopupPayload::gold,
                    RewardPopupPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
