// Stand-in for Create's SplashingRecipe: an encased fan washes an item through water.
package com.simibubi.create.content.kinetics.fan.processing;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

public class SplashingRecipe extends ProcessingRecipe {
    public SplashingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.SPLASHING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
