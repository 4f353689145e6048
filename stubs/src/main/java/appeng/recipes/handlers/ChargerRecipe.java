// Stand-in for AE2's ChargerRecipe: one ingredient charged into a result.
package appeng.recipes.handlers;

import appeng.recipes.AERecipe;
import appeng.recipes.AERecipeTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

public class ChargerRecipe extends AERecipe {
    private final Ingredient ingredient;
    private final ItemStack result;

    public ChargerRecipe(Ingredient ingredient, ItemStack result) {
        this.ingredient = ingredient;
        this.result = result.copy();
    }

    public Ingredient getIngredient() {
        return ingredient;
    }

    @Override
    public ItemStack getResultItem() {
        return result;
    }

    @Override
    public RecipeType<?> getType() {
        return AERecipeTypes.CHARGER;
    }
}
