// Stand-in for Refined Storage's InWorldNetworkNodeContainer: a network node placed in the world, with its connections.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.level.block.state.BlockState;

public interface InWorldNetworkNodeContainer {
    boolean isRemoved();

    NetworkNode getNode();

    BlockState getBlockState();

    GlobalPos getPosition();

    BlockPos getLocalPosition();

    String getName();

    int getPriority();

    /** Identifies the container in a network graph. */
    Object createKey();

    void addOutgoingConnections(ConnectionSink sink);

    boolean canAcceptIncomingConnection(Direction incomingDirection, BlockState connectingState);
}
