/*
 * Sends a screen selector and an int argument as one custom packet payload registered as
 * open_screen. The selector is meant to be one of the int constants declared here. The
 * one-argument constructor sets the argument to 0.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Opens a screen by id, with an extra int argument. */
public record OpenScreenPayload(int screen, int arg) implements CustomPacketPayload {
    public static final Type<OpenScreenPayload> TYPE  = new Type<>(ZalvoRo.id("open_screen"));
    /**
     * Both fields are VarInts, so each of the small selector constants below encodes in a single
     * byte.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, OpenScreenPayload::screen,
            ByteBufCodecs.VAR_INT, OpenScreenPayload::arg,
            OpenScreenPayload::new);

    /** One-arg convenience for screens that take no extra argument. */
    public OpenScreenPayload(int screen) { this(screen, 0); }

    /**
     * Screen selector values travel as raw ints, so sender and receiver must map each number to
     * the same screen.
     */
    public static final int RACE_SELECTION = 0;
    public static final int CHARACTER      = 1;
    public static final int NPC_CREATION   = 2;
    public static final int EMBLEM_EDITOR  = 3;
    public static final int ALLY_ORDERS    = 4;
    public static final int CORPSE_TIMER   = 5;

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
