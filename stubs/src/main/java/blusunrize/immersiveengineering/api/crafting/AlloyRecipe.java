// Stand-in for Immersive Engineering's AlloyRecipe: the alloy kiln melts two sized inputs into one output.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class AlloyRecipe extends IESerializableRecipe {
    /**
     * RecipeType.simple only builds the type and does not add it to the recipe type registry,
     * unlike Immersive Engineering, which registers its recipe types.
     */
    public static final RecipeType<AlloyRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "alloy"));
    public final IngredientWithSize input0;
    public final IngredientWithSize input1;
    public final TagOutput output;

    public AlloyRecipe(TagOutput output, IngredientWithSize input0, IngredientWithSize input1) {
        super(TYPE);
        this.output = output;
        this.input0 = input0;
        this.input1 = input1;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.get();
    }
}
