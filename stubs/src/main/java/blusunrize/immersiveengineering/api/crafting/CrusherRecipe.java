// Stand-in for Immersive Engineering's CrusherRecipe: the crusher grinds one input into an output and chance bonuses.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

public class CrusherRecipe extends MultiblockRecipe {
    public static final RecipeType<CrusherRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "crusher"));
    public final List<StackWithChance> secondaryOutputs;

    public CrusherRecipe(TagOutput output, IngredientWithSize input, List<StackWithChance> secondaryOutputs) {
        super(TYPE, List.of(output), List.of(input), List.of(), List.of());
        this.secondaryOutputs = List.copyOf(secondaryOutputs);
    }
}
