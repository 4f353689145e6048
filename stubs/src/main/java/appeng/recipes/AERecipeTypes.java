// Stand-in for AE2's AERecipeTypes.
package appeng.recipes;

import appeng.recipes.entropy.EntropyRecipe;
import appeng.recipes.handlers.ChargerRecipe;
import appeng.recipes.handlers.InscriberRecipe;
import appeng.recipes.transform.TransformRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public final class AERecipeTypes {
    /**
     * These types are only created with RecipeType.simple and never registered, unlike AE2, which
     * registers its recipe types under the same ae2 ids.
     */
    public static final RecipeType<InscriberRecipe> INSCRIBER = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ae2", "inscriber"));
    public static final RecipeType<ChargerRecipe> CHARGER = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ae2", "charger"));
    public static final RecipeType<TransformRecipe> TRANSFORM = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ae2", "transform"));
    public static final RecipeType<EntropyRecipe> ENTROPY = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("ae2", "entropy"));

    private AERecipeTypes() {}
}
