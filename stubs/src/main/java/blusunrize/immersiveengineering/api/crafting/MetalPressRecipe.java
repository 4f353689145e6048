// Stand-in for Immersive Engineering's MetalPressRecipe: the metal press shapes an input on a retained mold.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

public class MetalPressRecipe extends MultiblockRecipe {
    public static final RecipeType<MetalPressRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "metal_press"));
    public final Item mold;

    public MetalPressRecipe(TagOutput output, IngredientWithSize input, Item mold) {
        super(TYPE, List.of(output), List.of(input), List.of(), List.of());
        this.mold = mold;
    }
}
