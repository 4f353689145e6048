// Stand-in for Create's HauntingRecipe: an encased fan haunts an item through soul fire.
package com.simibubi.create.content.kinetics.fan.processing;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

public class HauntingRecipe extends ProcessingRecipe {
    public HauntingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.HAUNTING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
