// Stand-in for JEI's IRecipeRegistration: where plugins add the recipes of their categories.
package mezz.jei.api.registration;

import java.util.List;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.runtime.IIngredientManager;

public interface IRecipeRegistration {
    <T> void addRecipes(RecipeType<T> type, List<T> recipes);

    IIngredientManager getIngredientManager();
}
