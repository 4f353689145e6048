// Stand-in for Create's BasinRecipe: a processing recipe run in a basin.
package com.simibubi.create.content.processing.basin;

import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public abstract class BasinRecipe extends ProcessingRecipe {
    protected BasinRecipe(RecipeType<?> type, List<Ingredient> ingredients, List<SizedFluidIngredient> fluidIngredients,
            List<ProcessingOutput> results, List<FluidStack> fluidResults, HeatCondition requiredHeat) {
        super(type, ingredients, fluidIngredients, results, fluidResults, requiredHeat);
    }
}
