// Stand-in for Minecraft's FaceInfo: for each face of a box, its four corners (counter-clockwise from outside) as indices into the box's bounds by Direction.get3DDataValue().
package net.minecraft.client.renderer;

import net.minecraft.core.Direction;

public enum FaceInfo {
    DOWN("WDS WDN EDN EDS"), UP("WUN WUS EUS EUN"), NORTH("EUN EDN WDN WUN"),
    SOUTH("WUS WDS EDS EUS"), WEST("WUN WDN WDS WUS"), EAST("EUS EDS EDN EUN");

    private final VertexInfo[] corners = new VertexInfo[4];

    FaceInfo(String corners) {
        String[] names = corners.split(" ");
        for (int i = 0; i < 4; i++)
            this.corners[i] = new VertexInfo(side(names[i].charAt(0)), side(names[i].charAt(1)), side(names[i].charAt(2)));
    }

    private static int side(char name) {
        Direction side = switch (name) {
            case 'W' -> Direction.WEST; case 'E' -> Direction.EAST; case 'D' -> Direction.DOWN;
            case 'U' -> Direction.UP; case 'N' -> Direction.NORTH; default -> Direction.SOUTH;
        };
        return side.get3DDataValue();
    }

    public static FaceInfo fromFacing(Direction direction) {
        return valueOf(direction.name());
    }

    public VertexInfo getVertexInfo(int corner) {
        return corners[corner];
    }

    public static final class VertexInfo {
        public final int xFace;
        public final int yFace;
        public final int zFace;

        VertexInfo(int xFace, int yFace, int zFace) {
            this.xFace = xFace;
            this.yFace = yFace;
            this.zFace = zFace;
        }
    }
}
