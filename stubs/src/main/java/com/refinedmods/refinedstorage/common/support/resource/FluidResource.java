// Stand-in for Refined Storage's FluidResource: a fluid with its data components, compared by value.
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.neoforge.support.resource.VariantUtil;

import net.minecraft.core.component.PatchedComponents;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Refined Storage keeps a DataComponentPatch here, not a full component map.
 */
public record FluidResource(Fluid fluid, PatchedComponents components) implements ResourceKey {
    public static final Codec<FluidResource> CODEC = Codec.of(
            resource -> FluidStack.CODEC.write(VariantUtil.toFluidStack(resource, 1)),
            json -> VariantUtil.ofFluidStack(FluidStack.CODEC.read(json)));
}
