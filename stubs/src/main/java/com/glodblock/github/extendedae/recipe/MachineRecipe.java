// Stand-in base for ExtendedAE's machine recipes: a fixed output of the recipe's own type, run by its machine.
package com.glodblock.github.extendedae.recipe;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeInput;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

abstract class MachineRecipe implements Recipe<RecipeInput> {
    private final RecipeType<?> type;
    private final ItemStack output;

    MachineRecipe(RecipeType<?> type, ItemStack output) {
        this.type = type;
        this.output = output.copy();
    }

    @Override
    public RecipeType<?> getType() {
        return type;
    }

    // Run by its machine, never matched against a recipe input.
    @Override
    public boolean matches(RecipeInput input, Level level) {
        return false;
    }

    @Override
    public ItemStack assemble(RecipeInput input, HolderLookup.Provider registries) {
        return output.copy();
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return false;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        // Null in this stub; ExtendedAE's recipes return their registered serializer.
        return null;
    }
}
