// Stand-in for Minecraft's OverlayTexture: the packed overlay value of no hurt or flash tint.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
