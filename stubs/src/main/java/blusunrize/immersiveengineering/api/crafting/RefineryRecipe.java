// Stand-in for Immersive Engineering's RefineryRecipe: the refinery mixes fluids over a retained catalyst.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class RefineryRecipe extends MultiblockRecipe {
    /**
     * RecipeType.simple makes this type without registering it, whereas Immersive Engineering
     * registers it.
     */
    public static final RecipeType<RefineryRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "refinery"));
    public final Ingredient catalyst;

    public RefineryRecipe(FluidStack output, List<SizedFluidIngredient> inputs, Ingredient catalyst) {
        super(TYPE, List.of(), List.of(), List.of(output), inputs);
        this.catalyst = catalyst;
    }
}
