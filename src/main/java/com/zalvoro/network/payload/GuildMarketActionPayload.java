/*
 * Carries one guild market action code together with an id and a price, both longs, as a payload
 * registered under the guild_market_action id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A guild market action, selected by {@code action}. */
public record GuildMarketActionPayload(int action, long id, long price) implements CustomPacketPayload {

    /**
     * Wire values of the action field; each one fits in one var-int byte.
     */
    public static final int REFRESH = 0;
    public static final int LIST = 1;
    public static final int BUY = 2;
    public static final int CANCEL = 3;

    public static final Type<GuildMarketActionPayload> TYPE =
            new Type<>(ZalvoRo.id("guild_market_action"));
    /**
     * The action is a var-int, while id and price use var-long encoding, so a small id such as 5
     * takes one byte and large values still fit in the long range.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuildMarketActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GuildMarketActionPayload::action,
                    ByteBufCodecs.VAR_LONG, GuildMarketActionPayload::id,
                    ByteBufCodecs.VAR_LONG, GuildMarketActionPayload::price,
                    GuildMarketActionPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
