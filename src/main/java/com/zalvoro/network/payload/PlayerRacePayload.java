/*
 * Carries a player's UUID with several string, boolean and int fields and a list of item stacks as
 * one custom packet payload. Its stream codec is written by hand. The encoder writes each field in
 * record order, and the decoder reads them back in the same order. This relies on Java evaluating
 * constructor arguments left to right.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.item.ItemStack;

public record PlayerRacePayload(
        UUID player,
        String race,
        String subRace,
        String form,
        boolean wings,
        String mimic,
        int skin,
        List<ItemStack> mimicArmor,
        int fur
) implements CustomPacketPayload {
    public static final Type<PlayerRacePayload> TYPE = new Type<>(ZalvoRo.id("player_race"));
    /**
     * List codec for the armor stacks: ByteBufCodecs.list(4) rejects more than four entries when
     * writing or reading, and the optional item codec allows empty stacks in the list.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, List<ItemStack>> ARMOR =
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list(4));
    /**
     * Any new field must go at the same position in both lambdas, because one mismatch shifts
     * every later read and corrupts or fails the decode.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlayerRacePayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                UUIDUtil.STREAM_CODEC.encode(buf, p.player());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.race());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.subRace());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.form());
                ByteBufCodecs.BOOL.encode(buf, p.wings());
                ByteBufCodecs.STRING_UTF8.encode(buf, p.mimic());
                ByteBufCodecs.VAR_INT.encode(buf, p.skin());
                ARMOR.encode(buf, p.mimicArmor());
                ByteBufCodecs.VAR_INT.encode(buf, p.fur());
            },
            buf -> new PlayerRacePayload(
                    UUIDUtil.STREAM_CODEC.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ARMOR.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf)));

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
