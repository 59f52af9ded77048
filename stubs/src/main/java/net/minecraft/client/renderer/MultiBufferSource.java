// Stand-in for Minecraft's MultiBufferSource (the game can't be had here): only what this mod calls, kept plain.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** The frame's buffers: every buffer takes vertices and draws nothing. */
    class BufferSource implements MultiBufferSource {
        private static final VertexConsumer NONE = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return NONE;
        }

        /**
         * Does nothing here; Minecraft's endBatch draws and clears the pending buffers.
         */
        public void endBatch() {}
    }
}
