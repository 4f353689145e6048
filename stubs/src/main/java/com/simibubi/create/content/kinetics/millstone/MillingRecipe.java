// Stand-in for Create's MillingRecipe: a millstone grinds an item into rolled results.
package com.simibubi.create.content.kinetics.millstone;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

/**
 * Create's MillingRecipe extends AbstractCrushingRecipe, not ProcessingRecipe directly.
 */
public class MillingRecipe extends ProcessingRecipe {
    public MillingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.MILLING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
