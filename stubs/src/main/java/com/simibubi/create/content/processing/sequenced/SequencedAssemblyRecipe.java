// Stand-in for Create's SequencedAssemblyRecipe: an item taken through a sequence of steps for some loops, rolled from a result pool.
package com.simibubi.create.content.processing.sequenced;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import java.util.List;

public class SequencedAssemblyRecipe implements Recipe<RecipeInput> {
    public final List<ProcessingOutput> resultPool;
    private final Ingredient ingredient;
    private final List<SequencedRecipe> sequence;
    private final int loops;

    public SequencedAssemblyRecipe(Ingredient ingredient, List<ProcessingRecipe> steps, int loops, List<ProcessingOutput> resultPool) {
        this.ingredient = ingredient;
        this.sequence = steps.stream().map(SequencedRecipe::new).toList();
        this.loops = loops;
        this.resultPool = List.copyOf(resultPool);
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public List<SequencedRecipe> getSequence() {
        return sequence;
    }

    public int getLoops() {
        return loops;
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.SEQUENCED_ASSEMBLY;
    }

    // Run by the assembly line, never matched against a recipe input.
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
        return resultPool.isEmpty() ? ItemStack.EMPTY : resultPool.getFirst().getStack();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // In this stub the serializer is null, while Create's SequencedAssemblyRecipe returns its
        // own registered serializer.
        return null;
    }
}
