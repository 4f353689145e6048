// Stand-in for Immersive Engineering's CrusherRecipe: the crusher grinds one input into an output and chance bonuses.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class CrusherRecipe extends IESerializableRecipe {
    public static final RecipeType<CrusherRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "crusher"));
    public final List<StackWithChance> secondaryOutputs;
    private final TagOutput output;
    private final IngredientWithSize input;

    public CrusherRecipe(TagOutput output, IngredientWithSize input, List<StackWithChance> secondaryOutputs) {
        super(TYPE);
        this.output = output;
        this.input = input;
        this.secondaryOutputs = List.copyOf(secondaryOutputs);
    }

    public List<IngredientWithSize> getItemInputs() {
        return List.of(input);
    }

    public List<ItemStack> getItemOutputs() {
        return List.of(output.get());
    }

    public List<SizedFluidIngredient> getFluidInputs() {
        return List.of();
    }

    public List<FluidStack> getFluidOutputs() {
        return List.of();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.get();
    }
}
