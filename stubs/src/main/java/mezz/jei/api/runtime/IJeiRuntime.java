// Stand-in for JEI's IJeiRuntime: what a plugin can use once JEI has started.
package mezz.jei.api.runtime;

import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IRecipeManager;

public interface IJeiRuntime {
    IRecipeManager getRecipeManager();

    IJeiHelpers getJeiHelpers();

    IIngredientManager getIngredientManager();
}
