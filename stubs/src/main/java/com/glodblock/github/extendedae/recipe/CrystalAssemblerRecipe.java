// Stand-in for ExtendedAE's CrystalAssemblerRecipe: counted inputs and an optional fluid assembled into an output.
package com.glodblock.github.extendedae.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;

import java.util.List;

public class CrystalAssemblerRecipe extends MachineRecipe {
    /**
     * RecipeType.simple does not register this type, unlike ExtendedAE, which registers its recipe
     * types.
     */
    public static final RecipeType<CrystalAssemblerRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("extendedae", "crystal_assembler"));
    private final List<IngredientStack> inputs;
    private final FluidStack fluid;

    public CrystalAssemblerRecipe(List<IngredientStack> inputs, FluidStack fluid, ItemStack output) {
        super(TYPE, output);
        this.inputs = List.copyOf(inputs);
        this.fluid = fluid.copy();
    }

    public List<IngredientStack> getInputs() {
        return inputs;
    }

    public FluidStack getFluid() {
        return fluid.copy();
    }
}
