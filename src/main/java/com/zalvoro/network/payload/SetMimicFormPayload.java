/*
 * Sends a single string form id as a custom packet payload registered as set_mimic_form.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the Mimic player's chosen form id. */
public record SetMimicFormPayload(String form) implements CustomPacketPayload {
    public static final Type<SetMimicFormPayload> TYPE =
            new Type<>(ZalvoRo.id("set_mimic_form"));

    /**
     * The form id is written as length-prefixed UTF-8 under STRING_UTF8's 32767-character limit,
     * and decoding passes it directly to the constructor.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SetMimicFormPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.STRING_UTF8, SetMimicFormPayload::form,
                    SetMimicFormPayload::new);

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
