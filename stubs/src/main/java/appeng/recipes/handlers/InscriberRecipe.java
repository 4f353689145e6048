// Stand-in for AE2's InscriberRecipe: a middle input with optional top and bottom presses.
package appeng.recipes.handlers;

import appeng.recipes.AERecipe;
import appeng.recipes.AERecipeTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeType;

public class InscriberRecipe extends AERecipe {
    private final Ingredient middle;
    private final ItemStack output;
    private final Ingredient top;
    private final Ingredient bottom;
    private final InscriberProcessType type;

    public InscriberRecipe(Ingredient middle, ItemStack output, Ingredient top, Ingredient bottom, InscriberProcessType type) {
        this.middle = middle;
        this.output = output.copy();
        this.top = top;
        this.bottom = bottom;
        this.type = type;
    }

    @Override
    public ItemStack getResultItem() {
        return output;
    }

    public Ingredient getMiddleInput() {
        return middle;
    }

    public Ingredient getTopOptional() {
        return top;
    }

    public Ingredient getBottomOptional() {
        return bottom;
    }

    public InscriberProcessType getProcessType() {
        return type;
    }

    @Override
    public RecipeType<?> getType() {
        return AERecipeTypes.INSCRIBER;
    }
}
