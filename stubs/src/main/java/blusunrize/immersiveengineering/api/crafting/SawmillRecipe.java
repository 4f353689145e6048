// Stand-in for Immersive Engineering's SawmillRecipe: the sawmill saws an input, with what stripping and sawing give besides.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

public class SawmillRecipe extends MultiblockRecipe {
    public static final RecipeType<SawmillRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "sawmill"));
    public final TagOutputList secondaryStripping;
    public final TagOutputList secondaryOutputs;

    public SawmillRecipe(TagOutput output, IngredientWithSize input, TagOutputList secondaryStripping, TagOutputList secondaryOutputs) {
        super(TYPE, List.of(output), List.of(input), List.of(), List.of());
        this.secondaryStripping = secondaryStripping;
        this.secondaryOutputs = secondaryOutputs;
    }
}
