/*
 * Stores up to 100,000 FE, accepts up to full capacity per insert call and allows no outside
 * extraction. The callback runs after each real change made by insertion or consume, but not after
 * restore.
 */
package com.jalvedex.patterncompiler.block;

import net.neoforged.neoforge.energy.EnergyStorage;

public final class CompilerEnergyStorage extends EnergyStorage {
    public static final int CAPACITY = 100_000;
    private final Runnable changed;

    public CompilerEnergyStorage(Runnable changed) {
        super(CAPACITY, CAPACITY, 0);
        this.changed = changed;
    }

    @Override
    public int receiveEnergy(int amount, boolean simulate) {
        // Negative requests are raised to zero, so a bad caller cannot drain energy through
        // insertion.
        int received = super.receiveEnergy(Math.max(0, amount), simulate);
        if (!simulate && received > 0) changed.run();
        return received;
    }

    /**
     * All-or-nothing: with 50 stored, consume(100) fails and leaves 50, while consume(0) also
     * fails.
     */
    public boolean consume(int amount) {
        if (amount <= 0 || energy < amount) return false;
        energy -= amount; changed.run(); return true;
    }

    /**
     * Clamps into 0..CAPACITY and deliberately skips the change callback, for example 150,000
     * becomes 100,000.
     */
    public void restore(int amount) { energy = Math.clamp(amount, 0, CAPACITY); }
}
