// Stand-in for JEI's IRecipeSlotRichTooltipCallback: a category's change to a slot's tooltip.
package mezz.jei.api.gui.ingredient;

import mezz.jei.api.gui.builder.ITooltipBuilder;

public interface IRecipeSlotRichTooltipCallback {
    void onRichTooltip(IRecipeSlotView slot, ITooltipBuilder tooltip);
}
