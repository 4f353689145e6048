// Stand-in for Create's SandPaperPolishingRecipe: sandpaper polishes an item.
package com.simibubi.create.content.equipment.sandPaper;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

/**
 * Create's class also has static helpers such as canPolish; omitted here.
 */
public class SandPaperPolishingRecipe extends ProcessingRecipe {
    public SandPaperPolishingRecipe(Ingredient ingredient, List<ProcessingOutput> results) {
        super(AllRecipeTypes.SANDPAPER_POLISHING, List.of(ingredient), List.of(), results, List.of(), HeatCondition.NONE);
    }
}
