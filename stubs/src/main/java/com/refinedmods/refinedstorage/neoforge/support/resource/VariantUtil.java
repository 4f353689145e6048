// Stand-in for Refined Storage's VariantUtil: converts NeoForge fluid stacks to and from fluid resources.
package com.refinedmods.refinedstorage.neoforge.support.resource;

import com.refinedmods.refinedstorage.common.support.resource.FluidResource;

import net.neoforged.neoforge.fluids.FluidStack;

public final class VariantUtil {
    private VariantUtil() {}

    public static FluidResource ofFluidStack(FluidStack stack) {
        return new FluidResource(stack.getFluid(), stack.getComponents().copy());
    }

    public static FluidStack toFluidStack(FluidResource resource, long amount) {
        FluidStack stack = new FluidStack(resource.fluid(), (int) amount);
        stack.getComponents().setAll(resource.components());
        return stack;
    }
}
