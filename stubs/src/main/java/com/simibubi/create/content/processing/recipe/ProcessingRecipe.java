// Stand-in for Create's ProcessingRecipe: item and fluid ingredients processed at a required heat into rolled items and fluids.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public abstract class ProcessingRecipe implements Recipe<RecipeInput> {
    private final RecipeType<?> type;
    private final NonNullList<Ingredient> ingredients = NonNullList.create();
    private final List<SizedFluidIngredient> fluidIngredients;
    private final List<ProcessingOutput> results;
    private final List<FluidStack> fluidResults;
    private final HeatCondition requiredHeat;

    protected ProcessingRecipe(RecipeType<?> type, List<Ingredient> ingredients, List<SizedFluidIngredient> fluidIngredients,
            List<ProcessingOutput> results, List<FluidStack> fluidResults, HeatCondition requiredHeat) {
        this.type = type;
        this.ingredients.addAll(ingredients);
        this.fluidIngredients = List.copyOf(fluidIngredients);
        this.results = List.copyOf(results);
        this.fluidResults = fluidResults.stream().map(FluidStack::copy).toList();
        this.requiredHeat = requiredHeat;
    }

    public List<SizedFluidIngredient> getFluidIngredients() {
        return fluidIngredients;
    }

    public List<ProcessingOutput> getRollableResults() {
        return results;
    }

    public List<FluidStack> getFluidResults() {
        return fluidResults.stream().map(FluidStack::copy).toList();
    }

    public HeatCondition getRequiredHeat() {
        return requiredHeat;
    }

    /** As a sequenced-assembly step: what each loop consumes besides the item being assembled (ingredient 0). */
    public void addAssemblyIngredients(List<Ingredient> list) {
        list.addAll(ingredients.subList(Math.min(1, ingredients.size()), ingredients.size()));
    }

    public void addAssemblyFluidIngredients(List<SizedFluidIngredient> list) {
        list.addAll(fluidIngredients);
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    // Machine recipes are run by their machine, never matched against a recipe input.
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return results.isEmpty() ? ItemStack.EMPTY : results.getFirst().getStack();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // In this stub the serializer is null, while Create's ProcessingRecipe returns the
        // serializer registered for its recipe type.
        return null;
    }
}
