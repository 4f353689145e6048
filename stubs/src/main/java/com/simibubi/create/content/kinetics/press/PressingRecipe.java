// Stand-in for Create's PressingRecipe: a mechanical press flattens an item.
package com.simibubi.create.content.kinetics.press;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

public class PressingRecipe extends ProcessingRecipe {
    public PressingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.PRESSING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
