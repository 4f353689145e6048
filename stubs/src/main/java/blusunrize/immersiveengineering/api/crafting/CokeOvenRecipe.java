// Stand-in for Immersive Engineering's CokeOvenRecipe: the coke oven bakes one input into an output and creosote (in mB), IE's fluid registered with it.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.material.Fluid;

/**
 * Built with RecipeType.simple, so unregistered, unlike Immersive Engineering's registered type.
 */
public class CokeOvenRecipe extends IESerializableRecipe {
    public static final RecipeType<CokeOvenRecipe> TYPE = RecipeType.simple(ResourceLocation.fromNamespaceAndPath("immersiveengineering", "coke_oven"));
    public final IngredientWithSize input;
    public final TagOutput output;
    public final int creosoteOutput;

    static {
        // Registers a plain creosote fluid when this class loads; in Immersive Engineering the
        // fluid is registered with IE's other fluids, not by a recipe class.
        Registry.register(BuiltInRegistries.FLUID, ResourceLocation.fromNamespaceAndPath("immersiveengineering", "creosote"), new Fluid());
    }

    public CokeOvenRecipe(TagOutput output, IngredientWithSize input, int creosoteOutput) {
        super(TYPE);
        this.output = output;
        this.input = input;
        this.creosoteOutput = creosoteOutput;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return output.get();
    }
}
