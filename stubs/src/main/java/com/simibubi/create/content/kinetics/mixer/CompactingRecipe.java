// Stand-in for Create's CompactingRecipe: a basin recipe of the mechanical press.
package com.simibubi.create.content.kinetics.mixer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.basin.BasinRecipe;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class CompactingRecipe extends BasinRecipe {
    public CompactingRecipe(List<Ingredient> ingredients, List<SizedFluidIngredient> fluidIngredients,
            List<ProcessingOutput> results, List<FluidStack> fluidResults, HeatCondition requiredHeat) {
        super(AllRecipeTypes.COMPACTING, ingredients, fluidIngredients, results, fluidResults, requiredHeat);
    }
}
