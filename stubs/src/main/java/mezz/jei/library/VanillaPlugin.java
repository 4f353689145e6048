// Stand-in for JEI's own vanilla plugin: the crafting, smelting, blasting, smoking and stonecutting categories, with the client level's recipes and their workstations.
package mezz.jei.library;

import java.util.List;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.AbstractRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;

/**
 * Registers five vanilla categories (crafting, smelting, blasting, smoking and stonecutting),
 * fills each from the client level's recipe manager and ties it to its workstation as catalyst.
 * Inputs go in a plain grid with the result beside them. JEI's own vanilla plugin also registers
 * categories this one lacks, such as fuel, brewing and anvil.
 */
final class VanillaPlugin implements IModPlugin {
    private static final List<Category<?>> CATEGORIES = List.of(
            new Category<>(net.minecraft.world.item.crafting.RecipeType.CRAFTING, "crafting", "Crafting", Items.CRAFTING_TABLE),
            new Category<>(net.minecraft.world.item.crafting.RecipeType.SMELTING, "smelting", "Smelting", Items.FURNACE),
            new Category<>(net.minecraft.world.item.crafting.RecipeType.BLASTING, "blasting", "Blasting", Items.BLAST_FURNACE),
            new Category<>(net.minecraft.world.item.crafting.RecipeType.SMOKING, "smoking", "Smoking", Items.SMOKER),
            new Category<>(net.minecraft.world.item.crafting.RecipeType.STONECUTTING, "stonecutting", "Stonecutting", Items.STONECUTTER));

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("jei", "minecraft");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(CATEGORIES.toArray(Category[]::new));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (Minecraft.getInstance().level != null) CATEGORIES.forEach(category -> category.register(registration));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        CATEGORIES.forEach(category -> registration.addRecipeCatalyst(new ItemStack(category.workstation), category.getRecipeType()));
    }

    /** Inputs in a grid of 18-pixel slots (a shaped recipe's own width, else three), the result to their right. */
    private static final class Category<R extends Recipe<?>> extends AbstractRecipeCategory<RecipeHolder<R>> {
        private final net.minecraft.world.item.crafting.RecipeType<R> vanillaType;
        private final Item workstation;

        Category(net.minecraft.world.item.crafting.RecipeType<R> vanillaType, String path, String title, Item workstation) {
            // No icon is passed here, while JEI's own vanilla categories supply one.
            super(RecipeType.createRecipeHolderType(ResourceLocation.withDefaultNamespace(path)), Component.literal(title),
                    null, 116, 54);
            this.vanillaType = vanillaType;
            this.workstation = workstation;
        }

        void register(IRecipeRegistration registration) {
            registration.addRecipes(getRecipeType(), Minecraft.getInstance().level.getRecipeManager().getAllRecipesFor(vanillaType));
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, RecipeHolder<R> recipe, IFocusGroup focuses) {
            List<Ingredient> inputs = recipe.value().getIngredients();
            int columns = recipe.value() instanceof ShapedRecipe shaped ? shaped.getWidth() : 3;
            for (int i = 0; i < inputs.size(); i++)
                if (!inputs.get(i).isEmpty()) builder.addInputSlot(1 + i % columns * 18, 1 + i / columns * 18).addIngredients(inputs.get(i));
            builder.addOutputSlot(95, 19).addItemStack(recipe.value().getResultItem(Minecraft.getInstance().level.registryAccess()));
        }

        @Override
        public ResourceLocation getRegistryName(RecipeHolder<R> recipe) {
            return recipe.id();
        }
    }
}
