// Stand-in for JEI's IRecipeSlotView: a recipe slot's role, name and ingredients, and the one it shows.
package mezz.jei.api.gui.ingredient;

import java.util.Optional;
import java.util.stream.Stream;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotView {
    RecipeIngredientRole getRole();

    Optional<String> getSlotName();

    Stream<ITypedIngredient<?>> getAllIngredients();

    Optional<ITypedIngredient<?>> getDisplayedIngredient();

    default <T> Stream<T> getIngredients(IIngredientType<T> type) {
        return getAllIngredients().flatMap(ingredient -> ingredient.getIngredient(type).stream());
    }

    default Stream<ItemStack> getItemStacks() {
        return getIngredients(VanillaTypes.ITEM_STACK);
    }

    default <T> Optional<T> getDisplayedIngredient(IIngredientType<T> type) {
        return getDisplayedIngredient().flatMap(ingredient -> ingredient.getIngredient(type));
    }

    default Optional<ItemStack> getDisplayedItemStack() {
        return getDisplayedIngredient(VanillaTypes.ITEM_STACK);
    }
}
