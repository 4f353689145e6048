// Stand-in for Minecraft's StonecutterRecipe: one ingredient cut into a result.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class StonecutterRecipe extends SingleItemRecipe {
    public StonecutterRecipe(Ingredient ingredient, ItemStack result) {
        super(ingredient, result);
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.STONECUTTER;
    }

    @Override
    public RecipeType<?> getType() {
        return RecipeType.STONECUTTING;
    }
}
