// Stand-in for Minecraft's GlobalPos: a block position in a dimension.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

public record GlobalPos(ResourceLocation dimension, BlockPos pos) {
    public static GlobalPos of(ResourceLocation dimension, BlockPos pos) {
        return new GlobalPos(dimension, pos);
    }
}
