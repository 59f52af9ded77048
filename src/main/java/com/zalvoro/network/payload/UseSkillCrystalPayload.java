/*
 * Carries a single integer as a custom network payload under the use_skill_crystal id, ready for a
 * registry-aware buffer.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public record UseSkillCrystalPayload(int amount) implements CustomPacketPayload {
    public static final Type<UseSkillCrystalPayload> TYPE = new Type<>(ZalvoRo.id("use_skill_crystal"));
    /**
     * The amount is written as a variable-length integer: a value such as 5 takes one byte, while
     * large or negative values take up to five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, UseSkillCrystalPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, UseSkillCrystalPayload::amount, UseSkillCrystalPayload::new);
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
