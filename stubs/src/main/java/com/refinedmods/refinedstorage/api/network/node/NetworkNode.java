// Stand-in for Refined Storage's NetworkNode: a node that belongs to at most one network.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.api.network.Network;

public interface NetworkNode {
    Network getNetwork();

    void setNetwork(Network network);
}
