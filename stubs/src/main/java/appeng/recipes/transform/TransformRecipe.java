// Stand-in for AE2's TransformRecipe: items dropped into the world turn into a result under a circumstance.
package appeng.recipes.transform;

import appeng.recipes.AERecipe;
import appeng.recipes.AERecipeTypes;
import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

public class TransformRecipe extends AERecipe {
    public final TransformCircumstance circumstance;
    private final NonNullList<Ingredient> ingredients = NonNullList.create();
    private final ItemStack output;

    public TransformRecipe(List<Ingredient> ingredients, ItemStack output, TransformCircumstance circumstance) {
        this.ingredients.addAll(ingredients);
        this.output = output.copy();
        this.circumstance = circumstance;
    }

    @Override
    public NonNullList<Ingredient> getIngredients() {
        return ingredients;
    }

    @Override
    public ItemStack getResultItem() {
        return output;
    }

    public TransformCircumstance getCircumstance() {
        return circumstance;
    }

    @Override
    public RecipeType<?> getType() {
        return AERecipeTypes.TRANSFORM;
    }
}
