// Stand-in for Immersive Engineering's SqueezerRecipe: the squeezer presses a fluid out of items.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class SqueezerRecipe extends MultiblockRecipe {
    /**
     * Unregistered type from RecipeType.simple, unlike the one Immersive Engineering registers.
     */
    public static final RecipeType<SqueezerRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "squeezer"));

    public SqueezerRecipe(List<TagOutput> outputs, List<IngredientWithSize> inputs, List<FluidStack> fluidOutputs,
            List<SizedFluidIngredient> fluidInputs) {
        super(TYPE, outputs, inputs, fluidOutputs, fluidInputs);
    }
}
