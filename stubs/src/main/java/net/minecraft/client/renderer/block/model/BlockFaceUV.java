// Stand-in for Minecraft's BlockFaceUV: a face's texture rectangle [u1, v1, u2, v2] in pixels, rotated in steps of 90 degrees, read per corner.
package net.minecraft.client.renderer.block.model;

public class BlockFaceUV {
    private static final int[][] CORNERS = {{0, 1}, {0, 3}, {2, 3}, {2, 1}};
    private final float[] uvs;
    private final int rotation;

    public BlockFaceUV(float[] uvs, int rotation) {
        this.uvs = uvs;
        this.rotation = rotation;
    }

    public float getU(int corner) {
        return uvs[CORNERS[(corner + rotation / 90) & 3][0]];
    }

    public float getV(int corner) {
        return uvs[CORNERS[(corner + rotation / 90) & 3][1]];
    }
}
