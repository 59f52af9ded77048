/*
 * Sends a list of float x, y, z positions as a custom packet payload. The hand-written codec
 * writes a VarInt count followed by three floats per target. It caps the count at MAX when writing
 * and when reading.
 */
package com.zalvoro.network.payload;

import com.zalvoro.ZalvoRo;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** The player's quest tracking target positions. */
public record QuestTargetsPayload(List<Target> targets) implements CustomPacketPayload {
    public static final Type<QuestTargetsPayload> TYPE =
            new Type<>(ZalvoRo.id("quest_targets"));

    /** Cap on the number of targets written and read. */
    public static final int MAX = 32;

    public static final StreamCodec<RegistryFriendlyByteBuf, QuestTargetsPayload> STREAM_CODEC =
            StreamCodec.of(
                    (buf, p) -> {
                        // Targets past MAX are dropped: with 40 targets, the count is written as
                        // 32 and only the first 32 positions follow.
                        int n = Math.min(MAX, p.targets().size());
                        buf.writeVarInt(n);
                        for (int i = 0; i < n; i++) {
                            Target t = p.targets().get(i);
                            buf.writeFloat(t.x());
                            buf.writeFloat(t.y());
                            buf.writeFloat(t.z());
                        }
                    },
                    buf -> {
                        // Clamping the read count bounds the list allocation and the loop; if a
                        // larger count arrives, only 32 targets are read and any later bytes stay
                        // unread.
                        int n = Math.min(MAX, buf.readVarInt());
                        List<Target> list = new ArrayList<>(n);
                        for (int i = 0; i < n; i++) {
                            // Java evaluates arguments left to right, so the three floats land in
                            // x, y and z in the order they were written.
                            list.add(new Target(buf.readFloat(), buf.readFloat(), buf.readFloat()));
                        }
                        return new QuestTargetsPayload(list);
                    });

    /** A single tracked position. */
    public record Target(float x, float y, float z) {}

    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
}
