// Stand-in for JEI's IRecipeExtrasBuilder: where a category adds arrows, text and slot grids around its slots.
package mezz.jei.api.gui.widgets;

import java.util.List;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawablesView;
import net.minecraft.network.chat.Component;

public interface IRecipeExtrasBuilder {
    IRecipeSlotDrawablesView getRecipeSlots();

    IPlaceable<?> addRecipeArrow();

    ITextWidget addText(Component text, int maxWidth, int maxHeight);

    IPlaceable<?> addScrollGridWidget(List<IRecipeSlotDrawable> slots, int columns, int visibleRows);
}
