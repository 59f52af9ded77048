// Stand-in for Minecraft's MultiBufferSource (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The frame's buffers: every buffer takes vertices and draws nothing. */
    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return NoopVertexConsumer.INSTANCE;
        }

        public void endBatch() {}
    }
}
