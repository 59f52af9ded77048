/*
 * Holds everything needed to create an NPC: four labels, level, skin number, a slim flag, raw skin
 * image bytes and an array of skill weights. The codec is written out by hand, so its write steps
 * and read steps must list the fields in the same order.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;
import com.zalvoro.entity.CustomNpcEntity;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Request to create an NPC, carrying its skin as PNG bytes and its skill weights.
 */
public record CreateNpcPayload(String name, String title, String subRace, String rpgClass,
                                int level, int skin, boolean slim, byte[] skinPng,
                                int[] skillWeights) implements CustomPacketPayload {

    public static final Type<CreateNpcPayload> TYPE = new Type<>(ZalvoRo.id("create_npc"));
    /**
     * Each of the four strings is capped at 64 characters on both the write and the read side, so
     * a longer name fails encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CreateNpcPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                buf.writeUtf(p.name(), 64);
                buf.writeUtf(p.title(), 64);
                buf.writeUtf(p.subRace(), 64);
                buf.writeUtf(p.rpgClass(), 64);
                buf.writeVarInt(p.level());
                buf.writeVarInt(p.skin());
                buf.writeBoolean(p.slim());
                // Writing puts no limit on the byte array, but reading rejects any array longer
                // than CustomNpcEntity.MAX_SKIN_BYTES.
                buf.writeByteArray(p.skinPng());
                // The skill weights are read back with a cap of 16 entries, so an array of 17 or
                // more weights cannot be decoded.
                buf.writeVarIntArray(p.skillWeights());
            },
            buf -> new CreateNpcPayload(buf.readUtf(64), buf.readUtf(64), buf.readUtf(64), buf.readUtf(64),
                    buf.readVarInt(), buf.readVarInt(), buf.readBoolean(),
                    buf.readByteArray(CustomNpcEntity.MAX_SKIN_BYTES), buf.readVarIntArray(16)));

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}
