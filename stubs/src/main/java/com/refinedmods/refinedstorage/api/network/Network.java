// Stand-in for Refined Storage's Network: a network of nodes with its graph, energy and autocrafting components.
package com.refinedmods.refinedstorage.api.network;

import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;

import java.util.Map;

public final class Network {
    private final Map<Class<?>, Object> components = Map.of(
            GraphNetworkComponent.class, new GraphNetworkComponent(),
            EnergyNetworkComponent.class, new EnergyNetworkComponent(),
            AutocraftingNetworkComponent.class, new AutocraftingNetworkComponent());

    public <T> T getComponent(Class<T> type) {
        return type.cast(components.get(type));
    }
}
