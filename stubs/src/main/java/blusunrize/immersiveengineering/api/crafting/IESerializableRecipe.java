// Stand-in for Immersive Engineering's IESerializableRecipe: the base of IE's machine recipes, each of its own type.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

public abstract class IESerializableRecipe implements Recipe<RecipeInput> {
    private final RecipeType<?> type;

    protected IESerializableRecipe(RecipeType<?> type) {
        this.type = type;
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    // Machine recipes are run by their machine, never matched against a recipe input.
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return getResultItem(registries).copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return null;
    }
}
