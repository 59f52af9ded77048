/*
 * Carries one guild or team action chosen by an integer code, along with text, a target UUID, an
 * amount and chunk x and z, which are fields only some actions use. The factory methods fill the
 * fields an action does not need with an empty string, NONE or zero, so every payload encodes the
 * same six fields.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A guild action, selected by {@code action}; unused fields hold empty or zero values. */
public record GuildActionPayload(int action, String text, UUID target, long amount,
                                 int x, int z) implements CustomPacketPayload {

    /**
     * Placeholder target that simple, text and chunk put into the UUID field.
     */
    public static final UUID NONE = new UUID(0L, 0L);

    /**
     * Action codes are the wire values of the action field. Being var-ints from 0 to 27, each one
     * encodes as a single byte.
     */
    public static final int REFRESH = 0;
    public static final int CREATE = 1;
    public static final int INVITE = 2;
    public static final int ACCEPT = 3;
    public static final int DECLINE = 4;
    public static final int LEAVE = 5;
    public static final int KICK = 6;
    public static final int PROMOTE = 7;
    public static final int DEMOTE = 8;
    public static final int TOGGLE_BUILDER = 9;
    public static final int TRANSFER_LEAD = 10;
    public static final int DISBAND = 11;
    public static final int DEPOSIT = 12;
    public static final int WITHDRAW = 13;
    public static final int GIVE = 14;
    public static final int CLAIM_TREASURY = 15;
    public static final int CLAIM_PURSE = 16;
    public static final int UNCLAIM = 17;
    public static final int SET_BASE = 18;
    public static final int TEAM_CREATE = 19;
    public static final int TEAM_INVITE = 20;
    public static final int TEAM_ACCEPT = 21;
    public static final int TEAM_DECLINE = 22;
    public static final int TEAM_LEAVE = 23;
    public static final int TEAM_KICK = 24;
    public static final int TEAM_LEAD = 25;
    public static final int TEAM_DISBAND = 26;
    public static final int NPC_REVIVE = 27;

    public static final Type<GuildActionPayload> TYPE = new Type<>(ZalvoRo.id("guild_action"));
    /**
     * Text is limited to 64 characters, so a longer string fails to encode. The UUID goes through
     * the standard UUID codec, and amount, x and z use variable-length encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuildActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, GuildActionPayload::action,
                    ByteBufCodecs.stringUtf8(64), GuildActionPayload::text,
                    UUIDUtil.STREAM_CODEC, GuildActionPayload::target,
                    ByteBufCodecs.VAR_LONG, GuildActionPayload::amount,
                    ByteBufCodecs.VAR_INT, GuildActionPayload::x,
                    ByteBufCodecs.VAR_INT, GuildActionPayload::z,
                    GuildActionPayload::new);

    /**
     * Builds an action with no arguments; for example, simple(LEAVE) gives action 5, empty text,
     * NONE, and zeros.
     */
    public static GuildActionPayload simple(int action) {
        return new GuildActionPayload(action, "", NONE, 0, 0, 0);
    }

    /**
     * Builds an action whose only argument is text, which must stay within the 64-character limit
     * of the codec.
     */
    public static GuildActionPayload text(int action, String text) {
        return new GuildActionPayload(action, text, NONE, 0, 0, 0);
    }

    /**
     * Builds an action aimed at one member UUID, leaving amount and chunk coordinates at zero.
     */
    public static GuildActionPayload member(int action, UUID target) {
        return new GuildActionPayload(action, "", target, 0, 0, 0);
    }

    /**
     * Builds an action with a target and an amount; for example, money(GIVE, id, 50) encodes
     * action 14 with amount 50.
     */
    public static GuildActionPayload money(int action, UUID target, long amount) {
        return new GuildActionPayload(action, "", target, amount, 0, 0);
    }

    /**
     * Builds an action on a chunk position; for example, chunk(SET_BASE, 3, -2) carries x 3 and z
     * -2 with target NONE.
     */
    public static GuildActionPayload chunk(int action, int x, int z) {
        return new GuildActionPayload(action, "", NONE, 0, x, z);
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
