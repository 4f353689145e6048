/*
 * Wraps a processing definition as a vanilla recipe object that never matches any input and never
 * assembles anything. Its only meaningful answer is the result item, taken from the definition's
 * first output.
 */
package com.jalvedex.patterncompiler.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public record ImportedProcessingRecipe(ProcessingDefinition definition) implements Recipe<RecipeInput> {
    @Override
    public boolean matches(final RecipeInput input, final Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(final RecipeInput input, final HolderLookup.Provider registries) {
        return ItemStack.EMPTY;
    }

    @Override
    public boolean canCraftInDimensions(final int width, final int height) {
        // No grid size fits, which is consistent with matches always returning false.
        return false;
    }

    @Override
    public ItemStack getResultItem(final HolderLookup.Provider registries) {
        // Returns a copy, so changes made by the caller do not reach the definition's stack; an
        // empty output list gives the empty stack.
        return definition.outputs().isEmpty() ? ItemStack.EMPTY : definition.outputs().getFirst().copy();
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SHAPELESS_RECIPE;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.CRAFTING;
    }

    @Override
    public boolean isSpecial() {
        return true;
    }
}
