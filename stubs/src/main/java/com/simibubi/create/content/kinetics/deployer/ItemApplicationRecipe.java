// Stand-in for Create's ItemApplicationRecipe: a held item (ingredient 1) applied to a target (ingredient 0), kept or used up.
package com.simibubi.create.content.kinetics.deployer;

import com.simibubi.create.content.processing.recipe.HeatCondition;
import com.simibubi.create.content.processing.recipe.ProcessingOutput;
import com.simibubi.create.content.processing.recipe.ProcessingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

/**
 * Create also gives getters for the target and held ingredient; here they are only list positions
 * 0 and 1.
 */
public abstract class ItemApplicationRecipe extends ProcessingRecipe {
    private final boolean keepHeldItem;

    protected ItemApplicationRecipe(RecipeType<?> type, Ingredient target, Ingredient held,
            List<ProcessingOutput> results, boolean keepHeldItem) {
        super(type, List.of(target, held), List.of(), results, List.of(), HeatCondition.NONE);
        this.keepHeldItem = keepHeldItem;
    }

    public boolean shouldKeepHeldItem() {
        return keepHeldItem;
    }
}
