package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Names a quest giver and the index of the quest action chosen on its screen. The index is not
 * range-checked here; the quest giver bounds it.
 */
public record QuestActionPayload(int entityId, int index) implements CustomPacketPayload {

    public static final Type<QuestActionPayload> TYPE = new Type<>(ZalvoRo.id("quest_action"));
    /**
     * Decode reads entity id, then index, in the same order as encode. A negative index still
     * decodes, costing five bytes as a VAR_INT.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, QuestActionPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, QuestActionPayload::entityId,
            ByteBufCodecs.VAR_INT, QuestActionPayload::index,
            QuestActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
