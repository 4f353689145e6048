// Stand-in for Minecraft's Recipe: matches an input, assembles a result, names its type and serializer.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

public interface Recipe<T extends RecipeInput> {
    boolean matches(T input, Level level);

    ItemStack assemble(T input, HolderLookup.Provider registries);

    boolean canCraftInDimensions(int width, int height);

    ItemStack getResultItem(HolderLookup.Provider registries);

    RecipeSerializer<?> getSerializer();

    RecipeType<?> getType();

    default boolean isSpecial() {
        return false;
    }

    default NonNullList<Ingredient> getIngredients() {
        return NonNullList.create();
    }

    default ItemStack getToastSymbol() {
        return new ItemStack(Items.CRAFTING_TABLE);
    }

    default NonNullList<ItemStack> getRemainingItems(T input) {
        NonNullList<ItemStack> remainders = NonNullList.withSize(input.size(), ItemStack.EMPTY);
        for (int index = 0; index < input.size(); index++)
            remainders.set(index, input.getItem(index).getCraftingRemainingItem());
        return remainders;
    }
}
