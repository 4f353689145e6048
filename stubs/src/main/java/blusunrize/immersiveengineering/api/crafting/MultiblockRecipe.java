// Stand-in for Immersive Engineering's MultiblockRecipe: a machine recipe that lists its item and fluid inputs and outputs.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public abstract class MultiblockRecipe extends IESerializableRecipe {
    private final List<TagOutput> itemOutputs;
    private final List<IngredientWithSize> itemInputs;
    private final List<FluidStack> fluidOutputs;
    private final List<SizedFluidIngredient> fluidInputs;

    protected MultiblockRecipe(RecipeType<?> type, List<TagOutput> itemOutputs, List<IngredientWithSize> itemInputs,
            List<FluidStack> fluidOutputs, List<SizedFluidIngredient> fluidInputs) {
        super(type);
        this.itemOutputs = List.copyOf(itemOutputs);
        this.itemInputs = List.copyOf(itemInputs);
        this.fluidOutputs = fluidOutputs.stream().map(FluidStack::copy).toList();
        this.fluidInputs = List.copyOf(fluidInputs);
    }

    public List<IngredientWithSize> getItemInputs() {
        return itemInputs;
    }

    public List<ItemStack> getItemOutputs() {
        return itemOutputs.stream().map(TagOutput::get).toList();
    }

    public List<SizedFluidIngredient> getFluidInputs() {
        return fluidInputs;
    }

    public List<FluidStack> getFluidOutputs() {
        return fluidOutputs.stream().map(FluidStack::copy).toList();
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return itemOutputs.isEmpty() ? ItemStack.EMPTY : itemOutputs.getFirst().get();
    }
}
