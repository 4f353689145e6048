// Stand-in for Minecraft's SmithingTransformRecipe: template, base and addition turned into a result that keeps the base's components.
package net.minecraft.world.item.crafting;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * In assemble the base's components overwrite the result's own, whereas the game applies the
 * result's changes over the base's.
 */
public record SmithingTransformRecipe(Ingredient template, Ingredient base, Ingredient addition, ItemStack result)
        implements SmithingRecipe {
    @Override
    public boolean matches(SmithingRecipeInput input, Level level) {
        return template.test(input.template()) && base.test(input.base()) && addition.test(input.addition());
    }

    @Override
    public ItemStack assemble(SmithingRecipeInput input, HolderLookup.Provider registries) {
        ItemStack assembled = result.copy();
        assembled.getComponents().setAll(input.base().getComponents());
        return assembled;
    }

    @Override
    public boolean canCraftInDimensions(int width, int height) {
        return width * height >= 3;
    }

    @Override
    public ItemStack getResultItem(HolderLookup.Provider registries) {
        return result;
    }

    @Override
    public RecipeSerializer<?> getSerializer() {
        return RecipeSerializer.SMITHING_TRANSFORM;
    }
}
