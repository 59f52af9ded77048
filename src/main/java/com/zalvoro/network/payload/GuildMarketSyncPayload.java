/*
 * Sends a guild market view as an NBT compound, together with an optional chat message, in a
 * payload registered under the guild_market_sync id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * A guild market view as NBT, plus an optional message.
 */
public record GuildMarketSyncPayload(CompoundTag view,
                                     Optional<Component> message)
        implements CustomPacketPayload {

    public static final Type<GuildMarketSyncPayload> TYPE = new Type<>(ZalvoRo.id("guild_market_sync"));
    /**
     * The view is written as a compound tag. The message is written through the optional component
     * codec, which first records whether a message is present and then, only if it is, writes the
     * component, so an empty Optional costs just the presence marker.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuildMarketSyncPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.COMPOUND_TAG, GuildMarketSyncPayload::view,
                    ComponentSerialization.OPTIONAL_STREAM_CODEC,
                            GuildMarketSyncPayload::message,
                    GuildMarketSyncPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
