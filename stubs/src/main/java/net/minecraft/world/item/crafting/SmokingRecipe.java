// Stand-in for Minecraft's SmokingRecipe.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Unlike the game's, it holds no group, category, experience or cooking time.
 */
public class SmokingRecipe extends AbstractCookingRecipe {
    public SmokingRecipe(Ingredient ingredient, ItemStack result) {
        super(ingredient, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMOKING_RECIPE;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.SMOKING;
    }

    @Override
    public ItemStack getToastSymbol() {
        return new ItemStack(Items.SMOKER);
    }
}
