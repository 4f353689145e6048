// Stand-in for Refined Storage's EnergyNetworkComponent: the energy a network stores.
package com.refinedmods.refinedstorage.api.network.energy;

public final class EnergyNetworkComponent {
    private long stored;

    public long getStored() {
        return stored;
    }

    public long insert(long amount) {
        stored += Math.max(0, amount);
        return Math.max(0, amount);
    }

    public long extract(long amount) {
        long extracted = Math.clamp(amount, 0, stored);
        stored -= extracted;
        return extracted;
    }
}
