// Stand-in for JEI's IRecipeSlotsView: all slots of a recipe layout.
package mezz.jei.api.gui.ingredient;

import java.util.List;

public interface IRecipeSlotsView {
    List<IRecipeSlotView> getSlotViews();
}
