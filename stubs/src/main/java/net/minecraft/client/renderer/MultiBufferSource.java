// Stand-in for Minecraft's MultiBufferSource: hands out a vertex consumer per render type; BufferSource discards the vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

@FunctionalInterface
public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        private final VertexConsumer discard = new VertexConsumer() {
            @Override
            public VertexConsumer addVertex(float x, float y, float z) {
                return this;
            }
        };

        @Override
        public VertexConsumer getBuffer(RenderType type) {
            return discard;
        }
    }
}
