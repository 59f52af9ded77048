/*
 * Bundles a player's picks of race, sub-race, class, talent and valkyrie branch as five strings in
 * a payload registered under the choose_race_class id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record ChooseRaceClassPayload(String race, String subRace, String rpgClass, String talent, String valkyrieBranch) implements CustomPacketPayload {

    public static final Type<ChooseRaceClassPayload> TYPE = new Type<>(ZalvoRo.id("choose_race_class"));

    /**
     * Every field is a length-prefixed UTF-8 string, written and read in this order; swapping two
     * lines would put one pick into another's field without any decode error, because all five
     * share the same type.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ChooseRaceClassPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ChooseRaceClassPayload::race,
            ByteBufCodecs.STRING_UTF8, ChooseRaceClassPayload::subRace,
            ByteBufCodecs.STRING_UTF8, ChooseRaceClassPayload::rpgClass,
            ByteBufCodecs.STRING_UTF8, ChooseRaceClassPayload::talent,
            ByteBufCodecs.STRING_UTF8, ChooseRaceClassPayload::valkyrieBranch,
            ChooseRaceClassPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
