package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Spends points into a skill. {@code skill} is the skill id; {@code amount} is
 * how many points to add.
 */
public record SpendSkillPayload(String skill, int amount) implements CustomPacketPayload {
    /**
     * Type id for spending skill points.
     */
    public static final Type<SpendSkillPayload> TYPE = new Type<>(ZalvoRo.id("spend_skill"));

    /**
     * Skill id then amount; the amount is not range-checked here, so zero or negative values
     * arrive as sent.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SpendSkillPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SpendSkillPayload::skill,
                    ByteBufCodecs.VAR_INT, SpendSkillPayload::amount,
                    SpendSkillPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
