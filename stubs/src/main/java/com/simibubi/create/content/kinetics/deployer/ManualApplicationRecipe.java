// Stand-in for Create's ManualApplicationRecipe: an item application applied by hand.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

public class ManualApplicationRecipe extends ItemApplicationRecipe {
    public ManualApplicationRecipe(Ingredient target, Ingredient held, List<ProcessingOutput> results, boolean keepHeldItem) {
        super(AllRecipeTypes.ITEM_APPLICATION, target, held, results, keepHeldItem);
    }
}
