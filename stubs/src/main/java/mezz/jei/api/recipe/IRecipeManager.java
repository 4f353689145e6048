// Stand-in for JEI's IRecipeManager: looks up categories, recipes and catalysts, hides recipes, lays recipes out.
package mezz.jei.api.recipe;

import java.util.Collection;
import java.util.Optional;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.recipe.category.IRecipeCategory;

public interface IRecipeManager {
    IRecipeCategoriesLookup createRecipeCategoryLookup();

    <T> IRecipeLookup<T> createRecipeLookup(RecipeType<T> type);

    IRecipeCatalystLookup createRecipeCatalystLookup(RecipeType<?> type);

    <T> void hideRecipes(RecipeType<T> type, Collection<T> recipes);

    <T> Optional<IRecipeLayoutDrawable<T>> createRecipeLayoutDrawable(IRecipeCategory<T> category, T recipe, IFocusGroup focuses);
}
