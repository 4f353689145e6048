// Stand-in for NeoForge's IClientFluidTypeExtensions: a fluid's still texture (block/NAME_still) and tint (water is blue).
package net.neoforged.neoforge.client.extensions.common;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

public interface IClientFluidTypeExtensions {
    IClientFluidTypeExtensions DEFAULT = new IClientFluidTypeExtensions() {
    };

    /**
     * Ignores the fluid; NeoForge returns the extensions registered for its fluid type.
     */
    static IClientFluidTypeExtensions of(Fluid fluid) {
        return DEFAULT;
    }

    default ResourceLocation getStillTexture(FluidStack stack) {
        ResourceLocation id = BuiltInRegistries.FLUID.getKey(stack.getFluid());
        return ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "block/" + id.getPath() + "_still");
    }

    default int getTintColor(FluidStack stack) {
        return BuiltInRegistries.FLUID.getKey(stack.getFluid()).getPath().equals("water") ? 0xFF3F76E4 : 0xFFFFFFFF;
    }
}
