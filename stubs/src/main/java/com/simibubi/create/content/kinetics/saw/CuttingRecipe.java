// Stand-in for Create's CuttingRecipe: a mechanical saw cuts an item.
package com.simibubi.create.content.kinetics.saw;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

public class CuttingRecipe extends ProcessingRecipe {
    public CuttingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.CUTTING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
