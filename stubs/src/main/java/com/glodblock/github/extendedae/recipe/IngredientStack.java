// Stand-in for ExtendedAE's counted item input: an ingredient and the amount a recipe consumes.
package com.glodblock.github.extendedae.recipe;

import net.minecraft.world.item.crafting.Ingredient;

public final class IngredientStack {
    private final Ingredient ingredient;
    private final int amount;

    public IngredientStack(Ingredient ingredient, int amount) {
        this.ingredient = ingredient;
        this.amount = amount;
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    public int getAmount() {
        return amount;
    }
}
