// Stand-in for JEI's IRecipeLayoutDrawable: one recipe laid out by its category, placed, drawn and clicked.
package mezz.jei.api.gui;

import java.util.Optional;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.gui.ingredient.RecipeSlotUnderMouse;
import mezz.jei.api.gui.inputs.IJeiInputHandler;
import mezz.jei.api.recipe.category.IRecipeCategory;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.Rect2i;

/**
 * JEI's interface also has getRecipe and more; this stub keeps only these.
 */
public interface IRecipeLayoutDrawable<R> {
    Rect2i getRect();

    void setPosition(int x, int y);

    void drawRecipe(GuiGraphics graphics, int mouseX, int mouseY);

    void drawOverlays(GuiGraphics graphics, int mouseX, int mouseY);

    boolean isMouseOver(double mouseX, double mouseY);

    Optional<RecipeSlotUnderMouse> getSlotUnderMouse(double mouseX, double mouseY);

    IJeiInputHandler getInputHandler();

    IRecipeSlotsView getRecipeSlotsView();

    IRecipeCategory<R> getRecipeCategory();

    void tick();
}
