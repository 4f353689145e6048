// Stand-in for ExtendedAE's CircuitCutterRecipe: the circuit cutter slices one counted input into an output.
package com.glodblock.github.extendedae.recipe;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class CircuitCutterRecipe extends MachineRecipe {
    public static final RecipeType<CircuitCutterRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("extendedae", "circuit_cutter"));
    private final IngredientStack input;

    public CircuitCutterRecipe(IngredientStack input, ItemStack output) {
        super(TYPE, output);
        this.input = input;
    }

    public IngredientStack getInput() {
        return input;
    }
}
