// Stand-in for JEI's IFocus: an ingredient looked up in one role (its recipes as an output, its uses as an input).
package mezz.jei.api.recipe;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IFocus<V> {
    ITypedIngredient<V> getTypedValue();

    RecipeIngredientRole getRole();
}
