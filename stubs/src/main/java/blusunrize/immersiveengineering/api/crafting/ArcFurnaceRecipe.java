// Stand-in for Immersive Engineering's ArcFurnaceRecipe: the arc furnace melts inputs into outputs, chance bonuses and slag.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

import java.util.List;

public class ArcFurnaceRecipe extends MultiblockRecipe {
    /**
     * RecipeType.simple makes an unregistered type here, whereas Immersive Engineering registers
     * its arc furnace type.
     */
    public static final RecipeType<ArcFurnaceRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "arc_furnace"));
    public final List<StackWithChance> secondaryOutputs;
    public final TagOutput slag;

    public ArcFurnaceRecipe(List<TagOutput> outputs, List<IngredientWithSize> inputs, List<StackWithChance> secondaryOutputs, TagOutput slag) {
        super(TYPE, outputs, inputs, List.of(), List.of());
        this.secondaryOutputs = List.copyOf(secondaryOutputs);
        this.slag = slag;
    }
}
