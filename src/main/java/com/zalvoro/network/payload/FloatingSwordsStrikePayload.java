/*
 * Names an owner entity and the entity ids its floating swords strike, sent as a payload
 * registered under the floating_swords_strike id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The floating swords of {@code ownerId} strike these entities (at most 8). */
public record FloatingSwordsStrikePayload(int ownerId, List<Integer> targetIds) implements CustomPacketPayload {

    public static final Type<FloatingSwordsStrikePayload> TYPE =
            new Type<>(ZalvoRo.id("floating_swords_strike"));
    /**
     * The owner id is a var-int, and the target list is a count followed by var-int ids. The list
     * codec checks against a limit of 8, so a list of 9 targets is rejected instead of being sent
     * or read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, FloatingSwordsStrikePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, FloatingSwordsStrikePayload::ownerId,
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list(8)), FloatingSwordsStrikePayload::targetIds,
                    FloatingSwordsStrikePayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
