// Stand-in for Immersive Engineering's FermenterRecipe: the fermenter turns items into a fluid.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class FermenterRecipe extends MultiblockRecipe {
    /**
     * RecipeType.simple leaves this type unregistered, unlike Immersive Engineering's.
     */
    public static final RecipeType<FermenterRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "fermenter"));

    public FermenterRecipe(List<TagOutput> outputs, List<IngredientWithSize> inputs, List<FluidStack> fluidOutputs,
            List<SizedFluidIngredient> fluidInputs) {
        super(TYPE, outputs, inputs, fluidOutputs, fluidInputs);
    }
}
