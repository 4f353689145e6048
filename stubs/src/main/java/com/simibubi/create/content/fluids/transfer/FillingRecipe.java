// Stand-in for Create's FillingRecipe: a spout fills an item with a fluid.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

import java.util.List;

public class FillingRecipe extends ProcessingRecipe {
    public FillingRecipe(Ingredient target, SizedFluidIngredient fluid, List<ProcessingOutput> results) {
        super(AllRecipeTypes.FILLING, List.of(target), List.of(fluid), results, List.of(), HeatCondition.NONE);
    }
}
