// Stand-in for Create's CrushingRecipe: crushing wheels grind an item into rolled results.
package com.simibubi.create.content.kinetics.crusher;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

/**
 * Create's CrushingRecipe extends AbstractCrushingRecipe, not ProcessingRecipe directly.
 */
public class CrushingRecipe extends ProcessingRecipe {
    public CrushingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.CRUSHING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
