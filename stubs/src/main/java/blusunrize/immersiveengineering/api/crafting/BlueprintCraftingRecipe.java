// Stand-in for Immersive Engineering's BlueprintCraftingRecipe: the automated workbench crafts from a blueprint category.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

public class BlueprintCraftingRecipe extends MultiblockRecipe {
    /**
     * An unregistered type from RecipeType.simple, unlike Immersive Engineering's registered one.
     */
    public static final RecipeType<BlueprintCraftingRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "blueprint"));
    public final String blueprintCategory;

    public BlueprintCraftingRecipe(String blueprintCategory, TagOutput output, List<IngredientWithSize> inputs) {
        super(TYPE, List.of(output), inputs, List.of(), List.of());
        this.blueprintCategory = blueprintCategory;
    }
}
