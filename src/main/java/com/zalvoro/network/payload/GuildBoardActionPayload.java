/*
 * Addresses a guild board block by position with an action code, a quest id and a template string,
 * as a payload registered under the guild_board_action id.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * An action on the guild board at {@code pos}, selected by {@code action}.
 */
public record GuildBoardActionPayload(BlockPos pos, int action, int questId,
                                      String template) implements CustomPacketPayload {

    /**
     * Wire values of the action field; the codes are not contiguous, so new ones must not reuse a
     * value that is already listed.
     */
    public static final int REFRESH = 0;
    public static final int ACCEPT = 2;
    public static final int ABANDON = 3;
    public static final int REQUEST_POST = 5;
    public static final int REQUEST_DELIVER = 6;
    public static final int REQUEST_COLLECT = 7;
    public static final int REQUEST_CANCEL = 8;

    public static final Type<GuildBoardActionPayload> TYPE = new Type<>(ZalvoRo.id("guild_board_action"));
    /**
     * The position goes through the block position codec first, then action and quest id as
     * var-ints, then the template as a UTF-8 string, and decoding follows the same order.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, GuildBoardActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, GuildBoardActionPayload::pos,
                    ByteBufCodecs.VAR_INT, GuildBoardActionPayload::action,
                    ByteBufCodecs.VAR_INT, GuildBoardActionPayload::questId,
                    ByteBufCodecs.STRING_UTF8, GuildBoardActionPayload::template,
                    GuildBoardActionPayload::new);

    /**
     * Builds an action that needs no template by passing an empty string; for example, of(pos,
     * ACCEPT, 7) asks for action 2 on quest 7.
     */
    public static GuildBoardActionPayload of(BlockPos pos, int action, int questId) {
        return new GuildBoardActionPayload(pos, action, questId, "");
    }

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
