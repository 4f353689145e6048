// Stand-in for Create's EmptyingRecipe: an item drain empties the fluid out of an item.
package com.simibubi.create.content.fluids.transfer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.neoforged.neoforge.fluids.FluidStack;

import java.util.List;

public class EmptyingRecipe extends ProcessingRecipe {
    public EmptyingRecipe(Ingredient container, List<ProcessingOutput> results, FluidStack fluid) {
        super(AllRecipeTypes.EMPTYING, List.of(container), List.of(), results, List.of(fluid), HeatCondition.NONE);
    }
}
