// Stand-in for Minecraft's BlockHitResult: the block face a player aims at.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

public record BlockHitResult(BlockPos blockPos, Direction direction) {
    public BlockPos getBlockPos() {
        return blockPos;
    }
}
