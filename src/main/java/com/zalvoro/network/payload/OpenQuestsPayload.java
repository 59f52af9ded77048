/*
 * Pairs an int entity id with an NBT compound in one custom packet payload registered as
 * open_quests.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record OpenQuestsPayload(int entityId, CompoundTag data) implements CustomPacketPayload {
    public static final Type<OpenQuestsPayload> TYPE = new Type<>(ZalvoRo.id("open_quests"));
    /**
     * Writes the entity id as a VarInt and then the compound, and decoding reads them in that
     * order, so the entries must stay in step with the constructor's parameter order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenQuestsPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenQuestsPayload::entityId,
            ByteBufCodecs.COMPOUND_TAG, OpenQuestsPayload::data,
            OpenQuestsPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
