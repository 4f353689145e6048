// Stand-in for NeoForge's EnergyStorage: an FE buffer with capacity and transfer limits.
package net.neoforged.neoforge.energy;

/**
 * Unlike NeoForge's class, this stub has no constructor that takes starting energy and no NBT
 * serialization, so energy always starts at zero.
 */
public class EnergyStorage implements IEnergyStorage {
    protected int energy;
    protected int capacity;
    protected int maxReceive;
    protected int maxExtract;

    public EnergyStorage(int capacity, int maxReceive, int maxExtract) {
        this.capacity = capacity;
        this.maxReceive = maxReceive;
        this.maxExtract = maxExtract;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        if (!canReceive() || amount <= 0) return 0;
        int received = Math.min(capacity - energy, Math.min(maxReceive, amount));
        if (!simulate) energy += received;
        return received;
    }

    @Override
    public int extractEnergy(int amount, boolean simulate) {
        if (!canExtract() || amount <= 0) return 0;
        int extracted = Math.min(energy, Math.min(maxExtract, amount));
        if (!simulate) energy -= extracted;
        return extracted;
    }

    @Override
    public int getEnergyStored() {
        return energy;
    }

    @Override
    public int getMaxEnergyStored() {
        return capacity;
    }

    @Override
    public boolean canExtract() {
        return maxExtract > 0;
    }

    @Override
    public boolean canReceive() {
        return maxReceive > 0;
    }
}
