// Stand-in for JEI's IIngredientVisibility: whether the player has hidden an ingredient from JEI's list.
package mezz.jei.api.runtime;

import mezz.jei.api.ingredients.IIngredientType;

public interface IIngredientVisibility {
    <V> boolean isIngredientVisible(IIngredientType<V> type, V ingredient);
}
