/*
 * Defines an empty custom packet payload under the reload_gun id, so sending it is the whole
 * message.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Reloads the held gun. */
public record ReloadGunPayload() implements CustomPacketPayload {
    public static final Type<ReloadGunPayload> TYPE = new Type<>(ZalvoRo.id("reload_gun"));
    /**
     * The unit codec writes zero bytes and decodes to the single instance created here.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ReloadGunPayload> STREAM_CODEC =
            StreamCodec.unit(new ReloadGunPayload());

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
