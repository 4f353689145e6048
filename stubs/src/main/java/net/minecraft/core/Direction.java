// Stand-in for Minecraft's Direction: the six block faces.
package net.minecraft.core;

import java.util.List;
import java.util.Locale;

public enum Direction {
    DOWN(0, -1, 0), UP(0, 1, 0), NORTH(0, 0, -1), SOUTH(0, 0, 1), WEST(-1, 0, 0), EAST(1, 0, 0);

    private final int stepX;
    private final int stepY;
    private final int stepZ;

    Direction(int stepX, int stepY, int stepZ) {
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
    }

    public int getStepX() {
        return stepX;
    }

    public int getStepY() {
        return stepY;
    }

    public int getStepZ() {
        return stepZ;
    }

    public int get3DDataValue() {
        return ordinal();
    }

    public Direction getOpposite() {
        return values()[ordinal() ^ 1];
    }

    public String getName() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getSerializedName() {
        return getName();
    }

    public static Direction byName(String name) {
        for (Direction direction : values())
            if (direction.getName().equals(name)) return direction;
        return null;
    }

    public static final class Plane {
        /**
         * This is a List here, but in Minecraft Direction.Plane is an enum and HORIZONTAL is one
         * of its values, iterating these same four directions.
         */
        public static final List<Direction> HORIZONTAL = List.of(NORTH, EAST, SOUTH, WEST);

        private Plane() {}
    }
}
