/*
 * Defines what a recipe adapter provides: supports says whether it handles a recipe, and describe
 * builds a RecipePlan from a map of caller selections.
 */
package com.jalvedex.patterncompiler.recipe.adapters;

import com.jalvedex.patterncompiler.recipe.RecipePlan;

import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public interface RecipeAdapter {
    boolean supports(RecipeHolder<?> recipe);
    RecipePlan describe(RecipeHolder<?> recipe, ServerLevel level, Map<Integer, Integer> selections);

    /**
     * By default the output is the recipe's single declared result, or an empty list when that
     * result is empty.
     */
    default List<ItemStack> discoverOutputs(RecipeHolder<?> recipe, ServerLevel level) {
        ItemStack result = recipe.value().getResultItem(level.registryAccess());
        return result.isEmpty() ? List.of() : List.of(result);
    }

    /**
     * No fluid outputs unless an implementation overrides this.
     */
    default List<FluidStack> discoverFluidOutputs(RecipeHolder<?> recipe, ServerLevel level) {
        return List.of();
    }
}
