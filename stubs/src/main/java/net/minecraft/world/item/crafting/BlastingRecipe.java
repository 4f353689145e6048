// Stand-in for Minecraft's BlastingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Holds no experience or cooking time, unlike Minecraft's blasting recipe.
 */
public class BlastingRecipe extends AbstractCookingRecipe {
    public BlastingRecipe(Ingredient ingredient, ItemStack result) {
        super(ingredient, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.BLASTING_RECIPE;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.BLASTING;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(Items.BLAST_FURNACE);
    }
}
