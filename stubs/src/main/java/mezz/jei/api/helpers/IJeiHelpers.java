// Stand-in for JEI's IJeiHelpers: the helpers a plugin gets from JEI.
package mezz.jei.api.helpers;

import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.runtime.IIngredientVisibility;

public interface IJeiHelpers {
    IFocusFactory getFocusFactory();

    IIngredientVisibility getIngredientVisibility();

    IGuiHelper getGuiHelper();
}
