// Stand-in for Minecraft's RecipeType: a registered kind of recipe.
package net.minecraft.world.item.crafting;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public interface RecipeType<T extends Recipe<?>> {
    RecipeType<CraftingRecipe> CRAFTING = simple(ResourceLocation.withDefaultNamespace("crafting"));
    RecipeType<SmeltingRecipe> SMELTING = simple(ResourceLocation.withDefaultNamespace("smelting"));
    RecipeType<BlastingRecipe> BLASTING = simple(ResourceLocation.withDefaultNamespace("blasting"));
    RecipeType<SmokingRecipe> SMOKING = simple(ResourceLocation.withDefaultNamespace("smoking"));
    RecipeType<StonecutterRecipe> STONECUTTING = simple(ResourceLocation.withDefaultNamespace("stonecutting"));
    RecipeType<SmithingRecipe> SMITHING = simple(ResourceLocation.withDefaultNamespace("smithing"));

    static <T extends Recipe<?>> RecipeType<T> simple(ResourceLocation id) {
        // Registers the type as well; NeoForge's simple only creates it, leaving registration to
        // the caller.
        return Registry.register(BuiltInRegistries.RECIPE_TYPE, id, new RecipeType<T>() {
            @Override
            public String toString() {
                return id.toString();
            }
        });
    }
}
