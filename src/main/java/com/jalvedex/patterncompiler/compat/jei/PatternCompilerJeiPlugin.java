/*
 * Connects the mod's screens to JEI. While JEI's runtime is available, it installs a RecipeBrowser
 * provider that opens JEI-backed browsers and asks JEI whether recipes produce a given item or
 * fluid, and it clears that provider when the runtime goes away. AE2 recipe categories, recipes
 * and catalysts are registered only when the ae2 mod is loaded. It also tells JEI where the
 * pattern compiler screen sits and lets ingredients be dragged onto its single target box.
 */
package com.jalvedex.patterncompiler.compat.jei;

import com.jalvedex.patterncompiler.client.gui.PatternCompilerScreen;
import com.jalvedex.patterncompiler.client.gui.RecipeBrowser;
import com.jalvedex.patterncompiler.compat.ae2.AE2JeiCategories;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.handlers.IGhostIngredientHandler;
import mezz.jei.api.gui.handlers.IGuiProperties;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.Rect2i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.fluids.FluidStack;

@JeiPlugin
public final class PatternCompilerJeiPlugin implements IModPlugin {
    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // Every AE2 call in this plugin sits behind the same ae2 load check.
        if (ModList.get().isLoaded("ae2")) {
            AE2JeiCategories.onRuntimeAvailable(runtime);
        }
        // The provider captures this runtime and stays installed until onRuntimeUnavailable
        // replaces it with null.
        RecipeBrowser.install(new RecipeBrowser.Provider() {
            @Override
            public RecipeBrowser open(ItemStack target, String recipeId) {
                return new JeiRecipeBrowser(runtime, target, recipeId);
            }

            @Override
            public RecipeBrowser open(FluidStack target, String recipeId) {
                return new JeiRecipeBrowser(runtime, target, recipeId);
            }

            @Override
            public boolean hasRecipes(FluidStack target) {
                // Builds an OUTPUT focus on the fluid and returns true as soon as any recipe
                // category matches it, without collecting the rest.
                var focus = runtime.getJeiHelpers().getFocusFactory()
                        .createFocus(RecipeIngredientRole.OUTPUT, NeoForgeTypes.FLUID_STACK, target);
                return runtime.getRecipeManager().createRecipeCategoryLookup()
                        .limitFocus(List.of(focus)).get().findAny().isPresent();
            }

            @Override
            public boolean hasRecipes(ItemStack target) {
                // This is the same lookup as the fluid version, keyed by VanillaTypes.ITEM_STACK.
                var focus = runtime.getJeiHelpers().getFocusFactory()
                        .createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, target);
                return runtime.getRecipeManager().createRecipeCategoryLookup()
                        .limitFocus(List.of(focus)).get().findAny().isPresent();
            }

            @Override
            public List<ItemStack> targetVariants() {
                var visibility = runtime.getJeiHelpers().getIngredientVisibility();
                // Lists every item stack JEI knows, drops those hidden by JEI's visibility rules,
                // and copies each one so callers can change them without touching JEI's stacks.
                return runtime.getIngredientManager().getAllItemStacks().stream()
                        .filter(stack -> visibility.isIngredientVisible(VanillaTypes.ITEM_STACK, stack))
                        .map(ItemStack::copy)
                        .toList();
            }
        });
    }

    @Override
    public void onRuntimeUnavailable() {
        // Replaces the provider installed above, which holds the runtime that is now gone.
        RecipeBrowser.install(null);
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        if (ModList.get().isLoaded("ae2")) {
            AE2JeiCategories.registerCategories(registration);
        }
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        if (ModList.get().isLoaded("ae2")) {
            AE2JeiCategories.registerRecipes(registration);
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        if (ModList.get().isLoaded("ae2")) {
            AE2JeiCategories.registerRecipeCatalysts(registration);
        }
    }

    @Override
    public ResourceLocation getPluginUid() {
        return ResourceLocation.fromNamespaceAndPath("patterncompiler", "jei");
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Returns null while the screen has no size yet. With a modal open, the whole screen is
        // reported as the GUI area; otherwise the container's left, top and size are used, and JEI
        // lays out its overlays around that area.
        registration.addGuiScreenHandler(PatternCompilerScreen.class, screen -> screen.width > 0 && screen.height > 0
                ? screen.hasModal()
                ? new GuiProperties(screen.getClass(), 0, 0, screen.width, screen.height, screen.width, screen.height)
                : new GuiProperties(
                screen.getClass(),
                screen.getGuiLeft(),
                screen.getGuiTop(),
                screen.getXSize(),
                screen.getYSize(),
                screen.width,
                screen.height)
                : null);
        registration.addGhostIngredientHandler(PatternCompilerScreen.class, new IGhostIngredientHandler<PatternCompilerScreen>() {
            @Override
            public <I> List<Target<I>> getTargetsTyped(PatternCompilerScreen screen, ITypedIngredient<I> ingredient, boolean doStart) {
                // No targets are offered while the screen refuses ghost targets, so JEI shows
                // nowhere to drop.
                if (!screen.acceptsGhostTarget()) {
                    return List.of();
                }
                // An item takes precedence over a fluid, and an ingredient that is neither gets no
                // target.
                var stack = ingredient.getItemStack().orElse(ItemStack.EMPTY);
                var fluid = ingredient.getIngredient(NeoForgeTypes.FLUID_STACK).orElse(FluidStack.EMPTY);
                if (stack.isEmpty() && fluid.isEmpty()) {
                    return List.of();
                }
                return List.of(new Target<>() {
                    @Override
                    public Rect2i getArea() {
                        // The target is a fixed 18 by 18 box at the screen's target position.
                        return new Rect2i(screen.targetX(), screen.targetY(), 18, 18);
                    }

                    @Override
                    public void accept(I value) {
                        // Uses the stack and fluid read when the target was built rather than the
                        // dropped value, and prefers the item.
                        if (!stack.isEmpty()) {
                            screen.setGhostTarget(stack);
                        } else {
                            screen.setGhostTarget(fluid);
                        }
                    }
                });
            }

            // There is nothing to clean up once a drag ends.
            @Override
            public void onComplete() {
            }
        });
    }

    /**
     * Carries the values JEI reads through IGuiProperties, with the record accessors supplying
     * each getter.
     */
    private record GuiProperties(
            Class<? extends Screen> screenClass,
            int guiLeft,
            int guiTop,
            int guiXSize,
            int guiYSize,
            int screenWidth,
            int screenHeight) implements IGuiProperties {
    }
}
