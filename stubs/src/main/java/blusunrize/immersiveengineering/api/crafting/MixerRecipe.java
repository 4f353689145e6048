// Stand-in for Immersive Engineering's MixerRecipe: the mixer dissolves items into a fluid.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class MixerRecipe extends MultiblockRecipe {
    /**
     * Unregistered here through RecipeType.simple, unlike Immersive Engineering's registered type.
     */
    public static final RecipeType<MixerRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "mixer"));

    public MixerRecipe(List<TagOutput> outputs, List<IngredientWithSize> inputs, List<FluidStack> fluidOutputs,
            List<SizedFluidIngredient> fluidInputs) {
        super(TYPE, outputs, inputs, fluidOutputs, fluidInputs);
    }
}
