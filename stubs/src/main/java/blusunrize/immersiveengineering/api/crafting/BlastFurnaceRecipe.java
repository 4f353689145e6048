// Stand-in for Immersive Engineering's BlastFurnaceRecipe: the blast furnace smelts one input into an output and slag.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;

public class BlastFurnaceRecipe extends IESerializableRecipe {
    /**
     * The type is built with RecipeType.simple and never registered, unlike Immersive Engineering,
     * which registers it.
     */
    public static final RecipeType<BlastFurnaceRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "blast_furnace"));
    public final IngredientWithSize input;
    public final TagOutput output;
    public final TagOutput slag;

    public BlastFurnaceRecipe(TagOutput output, IngredientWithSize input, TagOutput slag) {
        super(TYPE);
        this.output = output;
        this.input = input;
        this.slag = slag;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.get();
    }
}
