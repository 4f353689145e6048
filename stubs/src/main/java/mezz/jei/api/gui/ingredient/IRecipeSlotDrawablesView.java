// Stand-in for JEI's IRecipeSlotDrawablesView: the slots a category has laid out, for its extras.
package mezz.jei.api.gui.ingredient;

import java.util.List;
import mezz.jei.api.recipe.RecipeIngredientRole;

public interface IRecipeSlotDrawablesView {
    List<IRecipeSlotDrawable> getSlots();

    default List<IRecipeSlotDrawable> getSlots(RecipeIngredientRole role) {
        return getSlots().stream().filter(slot -> slot.getRole() == role).toList();
    }
}
