// Stand-in for Create's DeployerApplicationRecipe: an item application applied by a deployer.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.AllRecipeTypes;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import net.minecraft.world.item.crafting.Ingredient;

import java.util.List;

public class DeployerApplicationRecipe extends ItemApplicationRecipe {
    public DeployerApplicationRecipe(Ingredient target, Ingredient held, List<ProcessingOutput> results, boolean keepHeldItem) {
        super(AllRecipeTypes.DEPLOYING, target, held, results, keepHeldItem);
    }
}
