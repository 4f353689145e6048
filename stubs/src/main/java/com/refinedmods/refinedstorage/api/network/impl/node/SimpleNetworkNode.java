// Stand-in for Refined Storage's SimpleNetworkNode: a node that, while active, draws its energy usage from its network each tick.
package com.refinedmods.refinedstorage.api.network.impl.node;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;

public class SimpleNetworkNode implements NetworkNode {
    private final long energyUsage;
    private Network network;
    private boolean active;

    public SimpleNetworkNode(long energyUsage) {
        this.energyUsage = energyUsage;
    }

    @Override
    public Network getNetwork() {
        return network;
    }

    @Override
    public void setNetwork(Network network) {
        this.network = network;
    }

    public long getEnergyUsage() {
        return energyUsage;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void doWork() {
        if (active && network != null) network.getComponent(EnergyNetworkComponent.class).extract(energyUsage);
    }
}
