// Stand-in for JEI's RecipeSlotUnderMouse: the slot of a recipe layout that the mouse is over.
package mezz.jei.api.gui.ingredient;

public record RecipeSlotUnderMouse(IRecipeSlotDrawable slot) {
}
