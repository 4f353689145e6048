// Stand-in for Immersive Engineering's BottlingMachineRecipe: the bottling machine fills items with a fluid.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class BottlingMachineRecipe extends MultiblockRecipe {
    /**
     * RecipeType.simple leaves this type unregistered, whereas Immersive Engineering registers it.
     */
    public static final RecipeType<BottlingMachineRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "bottling_machine"));

    public BottlingMachineRecipe(List<TagOutput> outputs, List<IngredientWithSize> inputs, List<FluidStack> fluidOutputs,
            List<SizedFluidIngredient> fluidInputs) {
        super(TYPE, outputs, inputs, fluidOutputs, fluidInputs);
    }
}
