// Stand-in for the host (Minecraft/NeoForge): plain behaviour, not the real game.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

/** Hands out a vertex buffer per render type. */
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    /** Buffers that only count the vertices they get; endBatch "draws" (drops) them. */
    class BufferSource implements MultiBufferSource {
        private long vertices, drawn;
        private final VertexConsumer counter = new VertexConsumer() {
            public VertexConsumer addVertex(float x, float y, float z) { vertices++; return this; }
            public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
            public VertexConsumer setUv(float u, float v) { return this; }
            public VertexConsumer setUv1(int u, int v) { return this; }
            public VertexConsumer setUv2(int u, int v) { return this; }
            public VertexConsumer setNormal(float x, float y, float z) { return this; }
        };

        @Override public VertexConsumer getBuffer(RenderType type) { return counter; }
        public void endBatch() { drawn += vertices; vertices = 0; }
        /**
         * Flushes all vertices, whatever the type; Minecraft's endBatch(type) draws only that
         * type's buffer.
         */
        public void endBatch(RenderType type) { endBatch(); }
        /** Vertices flushed so far. */
        public long drawnVertices() { return drawn; }
    }
}
