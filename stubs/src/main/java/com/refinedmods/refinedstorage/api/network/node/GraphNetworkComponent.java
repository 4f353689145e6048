// Stand-in for Refined Storage's GraphNetworkComponent: the node containers connected into a network.
package com.refinedmods.refinedstorage.api.network.node;

import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;

import java.util.Set;

public final class GraphNetworkComponent {
    private Set<InWorldNetworkNodeContainer> containers = Set.of();

    public Set<InWorldNetworkNodeContainer> getContainers() {
        return containers;
    }

    public void setContainers(Set<InWorldNetworkNodeContainer> containers) {
        this.containers = Set.copyOf(containers);
    }
}
