// Stand-in for Refined Storage's ConnectionSink: collects the positions a container tries to connect to.
package com.refinedmods.refinedstorage.common.api.support.network;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

@FunctionalInterface
public interface ConnectionSink {
    /** Tries to connect to the containers at a position, entering them from the given side. */
    void tryConnect(BlockPos pos, Direction incomingDirection);
}
