/*
 * Wraps a non-empty fluid stack as a hashable key whose equality compares fluid and components but
 * ignores amount, so different amounts of one fluid act as the same key.
 */
package com.jalvedex.patterncompiler.pattern;

import net.neoforged.neoforge.fluids.FluidStack;

/** Interchangeable fluid content. */
public final class FluidKey implements ResourceKey {
    private final FluidStack stack;
    private final int hash;

    public FluidKey(final FluidStack stack) {
        if (stack.isEmpty()) throw new IllegalArgumentException("Fluid identity must not be empty");

        // The amount is normalized to 1, so the stored copy carries identity only and the cached
        // hash never depends on quantity.
        this.stack = stack.copyWithAmount(1);
        this.hash = FluidStack.hashFluidAndComponents(this.stack);
    }

    public FluidStack stack() {
        return stack.copy();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof FluidKey key && FluidStack.isSameFluidSameComponents(stack, key.stack);
    }
}
