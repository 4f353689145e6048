// Stand-in for Immersive Engineering's IngredientWithSize: an ingredient and how many items it takes.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.world.item.crafting.Ingredient;

public final class IngredientWithSize {
    private final Ingredient baseIngredient;
    private final int count;

    public IngredientWithSize(Ingredient baseIngredient, int count) {
        this.baseIngredient = baseIngredient;
        this.count = count;
    }

    public Ingredient getBaseIngredient() {
        return baseIngredient;
    }

    public int getCount() {
        return count;
    }
}
