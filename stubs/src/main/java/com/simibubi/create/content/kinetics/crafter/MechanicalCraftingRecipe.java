// Stand-in for Create's MechanicalCraftingRecipe: a shaped recipe laid out on mechanical crafters.
package com.simibubi.create.content.kinetics.crafter;

import com.simibubi.create.AllRecipeTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.ShapedRecipe;

import java.util.List;

/**
 * Create's version also has an accept-mirrored flag; this stub has none.
 */
public class MechanicalCraftingRecipe extends ShapedRecipe {
    public MechanicalCraftingRecipe(int width, int height, List<Ingredient> ingredients, ItemStack result) {
        super(width, height, ingredients, result);
    }

    @Override
    public RecipeType<?> getType() {
        return AllRecipeTypes.MECHANICAL_CRAFTING;
    }
}
