/*
 * Shows a JEI-backed recipe browser panel for one item or fluid target and lets the user pick one
 * recipe, open its ingredients, or turn it into a processing pattern. The constructors build an
 * output focus on the target, then run loadCategories, loadCategory and loadLayout in that order,
 * so categories, the recipe list and the current drawable layout always come from the same focus.
 * Render recomputes the panel geometry and the layout's scale and offset, and the mouse handlers
 * reuse those values to hit-test buttons and map clicks into layout space. Recipe ids come from a
 * static identity index over the client recipe manager, shared by all browsers, plus a per-browser
 * map. While a ProcessingReview is open, render, clicks, scrolling, keys and typed characters go
 * to it instead.
 */
package com.jalvedex.patterncompiler.compat.jei;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.client.gui.FluidRendering;
import com.jalvedex.patterncompiler.client.gui.ProcessingReview;
import com.jalvedex.patterncompiler.client.gui.RecipeBrowser;
import com.jalvedex.patterncompiler.network.RecipePreview;
import com.jalvedex.patterncompiler.recipe.ProcessingSourceIdentity;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.IRecipeLayoutDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotView;
import mezz.jei.api.gui.inputs.IJeiUserInput;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.neoforge.NeoForgeTypes;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.runtime.IJeiKeyMapping;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public final class JeiRecipeBrowser extends RecipeBrowser {
    /**
     * Identity of the recipe collection the shared id index was last built from; together with
     * indexedProviderRevision it decides when registryName rebuilds sharedRecipeIds.
     */
    private static Object indexedRecipeCollection;
    /**
     * Value of providerRevision() when the shared index was last rebuilt; any change forces a
     * rebuild.
     */
    private static long indexedProviderRevision = -1;
    /**
     * Maps recipe value objects to their ids by reference identity, not equals; static, so every
     * browser instance reads and rebuilds the same index.
     */
    private static final Map<Object, ResourceLocation> sharedRecipeIds = new IdentityHashMap<>();
    private final IJeiRuntime runtime;
    private final ItemStack target;
    private final FluidStack fluidTarget;
    private ProcessingReview processingReview;
    private String importError = "";
    /**
     * Ids bound to a specific candidate object by focusRecipe, so a matched JEI-derived id is
     * reported again when that object's layout is built.
     */
    private final Map<Object, ResourceLocation> resolvedRecipeIds = new IdentityHashMap<>();
    /**
     * Empty in all-recipes mode, which leaves both the category and recipe lookups unfiltered;
     * otherwise one OUTPUT focus on the item or fluid target.
     */
    private List<IFocus<?>> focuses;
    private IFocusGroup focusGroup;
    private List<IRecipeCategory<?>> categories = List.of();
    private List<?> recipes = List.of();
    /**
     * categoryIndex indexes categories and recipeIndex indexes recipes; changeCategory and
     * changeRecipe wrap them with floorMod, and loadCategory resets recipeIndex to 0.
     */
    private int categoryIndex, recipeIndex;
    /**
     * Null when the current category has no recipes, JEI returned no drawable, or building or
     * drawing the layout failed.
     */
    private IRecipeLayoutDrawable<?> layout;
    /**
     * Set as a side effect of createLayout, and also by focusRecipe when nothing matches; it feeds
     * the selection, ingredients and import calls.
     */
    private ResourceLocation recipeId;
    private boolean allRecipes, closed;
    private String error = "";
    /**
     * Panel geometry and the recipe origin are recomputed on every render; the input handlers rely
     * on the values from the latest frame, and key input reuses the last rendered mouse position.
     */
    private int x, y, width, height, recipeX, recipeY, lastMouseX, lastMouseY;
    /**
     * Layout scale, never above 1; localX, localY and drag deltas divide by it.
     */
    private float scale = 1.0f;
    /**
     * Mouse button whose press the layout accepted, or -1; mouseReleased forwards a release only
     * for this button.
     */
    private int pressedLayoutButton = -1;

    public JeiRecipeBrowser(IJeiRuntime runtime, ItemStack target) { this(runtime, target, ""); }
    /**
     * The target is copied before categories load, and the preferred recipe is searched only
     * afterwards, because focusRecipe walks the loaded categories. A malformed id makes tryParse
     * return null, which leaves the first category shown with the not-listed message.
     */
    public JeiRecipeBrowser(IJeiRuntime runtime, ItemStack target, String preferredRecipeId) {
        this.runtime = runtime;
        this.target = target.copy();
        this.fluidTarget = FluidStack.EMPTY;
        loadCategories();
        if (!preferredRecipeId.isBlank()) focusRecipe(ResourceLocation.tryParse(preferredRecipeId));
    }

    public JeiRecipeBrowser(IJeiRuntime runtime, FluidStack target, String preferredRecipeId) {
        this.runtime = runtime;
        this.target = ItemStack.EMPTY;
        this.fluidTarget = target.copy();
        loadCategories();
        if (!preferredRecipeId.isBlank()) focusRecipe(ResourceLocation.tryParse(preferredRecipeId));
    }

    /**
     * Scans every category and its focused recipes in order and stops at the first candidate whose
     * id, holder id or recipe object matches the preferred one, then positions both indices there.
     * If nothing matches, the browser keeps the first category's recipe list but shows no layout,
     * and recipeId still holds the preferred id so viewedRecipeId reports it.
     */
    private void focusRecipe(ResourceLocation preferred) {
        if (preferred == null) {
            layout = null;
            recipeId = null;
            error = "This recipe is not listed in JEI. Use the arrows to browse other recipes for this item.";
            return;
        }
        ClientLevel level = Minecraft.getInstance().level;
        // The preferred recipe's value object lets candidates match by reference even when JEI
        // hands over the bare recipe instead of its holder; with no client level this stays null.
        Object preferredValue = level == null ? null : level.getRecipeManager().byKey(preferred).map(RecipeHolder::value).orElse(null);
        for (int c = 0; c < categories.size(); c++) {
            IRecipeCategory<?> category = categories.get(c);
            List<?> candidates = lookup(category);
            for (int r = 0; r < candidates.size(); r++) {
                Object candidate = candidates.get(r);
                ResourceLocation candidateId = registryName(category, candidate);
                // Recipes without a registry id are matched by their derived source identity,
                // but only when the requested id is such a derived JEI id.
                if (candidateId == null && preferred.getPath().contains("/jei/"))
                    try { candidateId = idlessSource(category, candidate); } catch (RuntimeException ignored) { }
                // Recording the match ties the preferred id to this exact object, so the
                // registryName call in createLayout returns it even for a recipe whose id was
                // derived.
                if (preferred.equals(candidateId) || candidate instanceof RecipeHolder<?> holder && preferred.equals(holder.id()) || preferredValue != null && candidate == preferredValue) {
                    resolvedRecipeIds.put(candidate, preferred);
                    categoryIndex = c;
                    recipes = candidates;
                    recipeIndex = r;
                    loadLayout();
                    return;
                }
            }
        }
        layout = null;
        recipeId = preferred;
        error = "This recipe is not listed in JEI. Use the arrows to browse other recipes for this item.";
    }

    /**
     * Resolves an id in a fixed order: a holder's own id, then ids bound by focusRecipe, then the
     * shared index over the client recipe manager, and finally the category's own registry name,
     * which may be null. The shared index is rebuilt whenever the recipe collection object or the
     * provider revision differs from the last build. With no level the collection is null and the
     * index stays empty.
     */
    @SuppressWarnings("unchecked")
    private <T> ResourceLocation registryName(IRecipeCategory<T> category, Object recipe) {
        if (recipe instanceof RecipeHolder<?> holder) return holder.id();
        ResourceLocation resolved = resolvedRecipeIds.get(recipe);
        if (resolved != null) return resolved;
        ClientLevel level = Minecraft.getInstance().level;
        Collection<RecipeHolder<?>> collection = level == null ? null : level.getRecipeManager().getRecipes();
        if (indexedRecipeCollection != collection || indexedProviderRevision != providerRevision()) {
            indexedRecipeCollection = collection;
            indexedProviderRevision = providerRevision();
            // The map is cleared before refilling so ids from a replaced collection cannot linger.
            sharedRecipeIds.clear();
            if (collection != null) for (var entry : collection)
                sharedRecipeIds.put(entry.value(), entry.id());
        }
        resolved = sharedRecipeIds.get(recipe);
        if (resolved != null) return resolved;
        return category.getRegistryName((T) recipe);
    }

    /**
     * Rebuilds the focus and focus group from the current mode, then fetches the categories that
     * have recipes for that focus. Sorting on a boolean key puts false first, so this mod's own
     * categories with an ae2_ path move after all others while keeping their relative order,
     * because sorted is stable on an ordered stream.
     */
    private void loadCategories() {
        IFocusFactory factory = runtime.getJeiHelpers().getFocusFactory();
        focuses = allRecipes ? List.of() : fluidTarget.isEmpty()
                ? List.of(factory.createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, target))
                : List.of(factory.createFocus(RecipeIngredientRole.OUTPUT, NeoForgeTypes.FLUID_STACK, fluidTarget));
        focusGroup = factory.createFocusGroup(focuses);
        categories = runtime.getRecipeManager().createRecipeCategoryLookup().limitFocus(focuses).get()
                .sorted(Comparator.comparing(category -> {
                    ResourceLocation id = category.getRecipeType().getUid();
                    return id.getNamespace().equals("patterncompiler") && id.getPath().startsWith("ae2_");
                }))
                .toList();
        // Every reload starts at the first category, so toggling All recipes loses the current
        // position.
        categoryIndex = 0;
        loadCategory();
    }

    private void loadCategory() {
        recipeIndex = 0;
        // With no categories the recipe list is empty and loadLayout leaves the panel blank, so
        // render falls back to its default hint.
        recipes = categories.isEmpty() ? List.of() : lookup(categories.get(categoryIndex));
        loadLayout();
    }

    private <T> List<T> lookup(IRecipeCategory<T> category) {
        // Uses the same focuses as the category lookup, so the recipes listed here match the
        // categories just shown.
        return runtime.getRecipeManager().createRecipeLookup(category.getRecipeType()).limitFocus(focuses).get().toList();
    }

    /**
     * Clears the previous layout, id, error and pending press before building, so none of them
     * carry over to the new recipe. With an empty recipe list the error stays empty, and render
     * shows its default hint instead of a failure.
     */
    private void loadLayout() {
        layout = null;
        recipeId = null;
        error = "";
        pressedLayoutButton = -1;
        if (recipes.isEmpty()) return;
        try {
            layout = createLayout(categories.get(categoryIndex), recipes.get(recipeIndex));
            if (layout == null) error = "This mod could not draw its recipe. Try another recipe.";
        } catch (RuntimeException | LinkageError exception) {
            // Third-party categories may fail to build a layout; keep the failure out of the
            // render and input loop.
            error = "This mod could not draw its recipe. Try another recipe.";
            PatternCompiler.LOGGER.warn("JEI preview failed for {}", categories.get(categoryIndex).getRecipeType().getUid(), exception);
        }
    }

    /**
     * Sets recipeId before asking JEI for the drawable, so the id is known even when JEI returns
     * no layout.
     */
    @SuppressWarnings("unchecked")
    private <T> IRecipeLayoutDrawable<T> createLayout(IRecipeCategory<T> category, Object recipe) {
        T typed = (T) recipe;
        recipeId = registryName(category, typed);
        return runtime.getRecipeManager().createRecipeLayoutDrawable(category, typed, focusGroup).orElse(null);
    }

    /**
     * Draws the panel on a pose raised to z 500 over a dimmed screen. The panel is at most 400 by
     * 310 and keeps 6 pixels of margin, e.g. a 480x270 screen gives 400x258 at x 40, y 6. The
     * recipe sits in the region from y+56 to y+height-67 and is shrunk to fit width-32 and
     * height-123 but never enlarged. A 500-pixel-wide layout in a 400-wide panel gets scale
     * 368/500 = 0.736, and recipeX = x + 16.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int screenWidth, int screenHeight) {
        if (processingReview != null) {
            processingReview.render(graphics, mouseX, mouseY, screenWidth, screenHeight);
            return;
        }
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        width = Math.min(400, screenWidth - 12);
        height = Math.min(310, screenHeight - 12);
        x = (screenWidth - width) / 2;
        y = (screenHeight - height) / 2;
        Font font = Minecraft.getInstance().font;
        graphics.pose().pushPose();
        graphics.pose().translate(0, 0, 500);
        graphics.fill(0, 0, screenWidth, screenHeight, 0xB0000000);
        graphics.fill(x, y, x + width, y + height, 0xFF243541);
        graphics.renderOutline(x, y, width, height, 0xFF789BAA);
        if (fluidTarget.isEmpty()) graphics.renderItem(target, x + 8, y + 6);
        else FluidRendering.draw(graphics, fluidTarget, x + 8, y + 6);
        graphics.drawString(font, font.plainSubstrByWidth((fluidTarget.isEmpty() ? target.getHoverName() : fluidTarget.getHoverName()).getString(), width - 165), x + 29, y + 10, 0xFFFFFFFF, false);
        button(graphics, x + width - 128, y + 5, 97, allRecipes ? "Target recipes" : "All recipes", mouseX, mouseY);
        button(graphics, x + width - 25, y + 5, 19, "X", mouseX, mouseY);
        button(graphics, x + 9, y + 29, 20, "<", mouseX, mouseY);
        button(graphics, x + width - 29, y + 29, 20, ">", mouseX, mouseY);
        String category = categories.isEmpty() ? "No matching JEI recipes" : categories.get(categoryIndex).getTitle().getString();
        String categoryText = categories.isEmpty() ? category : (categoryIndex + 1) + "/" + categories.size() + "  " + category;
        graphics.drawCenteredString(font, font.plainSubstrByWidth(categoryText, width - 70), x + width / 2, y + 34, 0xFFECF5F8);
        if (layout != null) {
            // Clamping the native size to at least 1 avoids dividing by zero when a category
            // reports an empty rectangle.
            int nativeWidth = Math.max(1, layout.getRect().getWidth()), nativeHeight = Math.max(1, layout.getRect().getHeight());
            scale = Math.min(1.0f, Math.min((width - 32f) / nativeWidth, (height - 123f) / nativeHeight));
            recipeX = x + (int) ((width - nativeWidth * scale) / 2);
            recipeY = y + 56 + (int) ((height - 123 - nativeHeight * scale) / 2);
            // The layout stays at its native origin; the pose transform places and scales it, and
            // mouse positions are mapped into layout space with localX/localY.
            layout.setPosition(0, 0);
            graphics.pose().pushPose();
            graphics.pose().translate(recipeX, recipeY, 0);
            graphics.pose().scale(scale, scale, 1);
            try {
                layout.drawRecipe(graphics, localX(mouseX), localY(mouseY));
                // Update hover state using the same layout-space mouse position.
                layout.getInputHandler().handleMouseMoved(localX(mouseX), localY(mouseY));
            } catch (RuntimeException | LinkageError exception) {
                failLayout(exception);
            } finally {
                // Popping in finally keeps the pose stack balanced even when the category throws
                // mid-draw.
                graphics.pose().popPose();
            }
        } else {
            String message = error.isEmpty() ? "Use All recipes to browse every JEI category." : error;
            graphics.drawWordWrap(font, Component.literal(message), x + 20, y + 71, width - 40, 0xFFE6BE85);
        }
        int controlsY = y + height - 59;
        button(graphics, x + 9, controlsY, 24, "<", mouseX, mouseY);
        button(graphics, x + 39, controlsY, 24, ">", mouseX, mouseY);
        String page = (recipes.isEmpty() ? 0 : recipeIndex + 1) + " / " + recipes.size();
        // The page label may use the space between x+70 and the Ingredients button minus a margin;
        // with width 400 that is 400-198-76 = 126 pixels.
        graphics.drawString(font, font.plainSubstrByWidth(page, Math.max(1, ingredientsX() - x - 76)), x + 70, controlsY + 5, 0xFFFFFFFF, false);
        String inputsReason = ingredientsReason(recipeId == null ? null : recipeId.toString());
        button(graphics, ingredientsX(), controlsY, 85, "Ingredients", mouseX, mouseY, inputsReason.isEmpty());
        // Without a layout, selection is refused outright; otherwise the base class decides and
        // returns an empty string when the recipe can be selected.
        String disabledReason = layout == null
                ? "This recipe cannot be selected without a recipe preview."
                : selectionReason(recipeId == null ? null : recipeId.toString());
        boolean selectable = disabledReason.isEmpty();
        button(graphics, x + width - 106, controlsY, 97, "Select recipe", mouseX, mouseY, selectable);
        button(graphics, x + width - 106, y + height - 35, 97, "Processing...", mouseX, mouseY, layout != null);
        String id = recipeId == null ? "JEI recipe preview" : recipeId.toString();
        graphics.drawString(font, font.plainSubstrByWidth(id, width - 126), x + 10, y + height - 33, 0xFFAFBEC6, false);
        graphics.drawString(font, font.plainSubstrByWidth(!importError.isEmpty() ? importError
                        : selectable ? "Select recipe, or review custom processing inputs and outputs."
                        : "Processing... can import this recipe for your machine setup.", width - 20),
                x + 10, y + height - 17, selectable ? 0xFFAFBEC6 : 0xFFE6BE85, false);
        if (layout != null) {
            try {
                drawOverlays(graphics, mouseX, mouseY);
            } catch (RuntimeException | LinkageError exception) {
                // Overlays run category code; keep the browser usable if it fails.
                failLayout(exception);
            }
        }
        // The reason the Select button is disabled takes precedence; otherwise hovering the
        // Ingredients button shows its hint or the reason it is disabled.
        if (!selectable && inside(mouseX, mouseY, x + width - 106, controlsY, 97, 19))
            graphics.renderTooltip(font, Component.literal(disabledReason), mouseX, mouseY);
        else if (inside(mouseX, mouseY, ingredientsX(), controlsY, 85, 19))
            graphics.renderTooltip(font, Component.literal(inputsReason.isEmpty()
                    ? "Choose the inputs used by this recipe." : inputsReason), mouseX, mouseY);
        graphics.pose().popPose();
    }

    /**
     * At scale 1 the layout is temporarily moved to its screen position so JEI can draw overlays
     * with the raw mouse position, and it is reset to 0,0 in finally so the next frame's
     * pose-based drawing still starts at the layout origin.
     */
    private void drawOverlays(GuiGraphics graphics, int mouseX, int mouseY) {
        if (scale == 1.0f) {
            layout.setPosition(recipeX, recipeY);
            try { layout.drawOverlays(graphics, mouseX, mouseY); } finally { layout.setPosition(0, 0); }
            return;
        }
        // Scaled layouts draw overlays through a wrapper that applies the recipe offset and scale,
        // with the mouse position given in layout space.
        layout.drawOverlays(new JeiOverlayGraphics(graphics, recipeX, recipeY, scale), localX(mouseX), localY(mouseY));
    }

    /**
     * Dropping the layout turns off previews, overlays, layout input and selection until another
     * recipe is loaded; recipeId is kept so the id line still names the failed recipe.
     */
    private void failLayout(Throwable exception) {
        PatternCompiler.LOGGER.warn("JEI recipe preview failed while rendering {}", recipeId, exception);
        layout = null;
        error = "This mod could not draw its recipe. Try another recipe.";
    }

    private static void button(GuiGraphics graphics, int x, int y, int width, String text, int mouseX, int mouseY) {
        button(graphics, x, y, width, text, mouseX, mouseY, true);
    }

    /**
     * Buttons are a fixed 19 pixels tall; disabled buttons get a dark fill and grey text and show
     * no hover highlight.
     */
    private static void button(GuiGraphics graphics, int x, int y, int width, String text, int mouseX, int mouseY, boolean enabled) {
        graphics.fill(x, y, x + width, y + 19, !enabled ? 0xFF303D46 : inside(mouseX, mouseY, x, y, width, 19) ? 0xFF577485 : 0xFF354D5D);
        graphics.renderOutline(x, y, width, 19, 0xFF789BAA);
        graphics.drawCenteredString(Minecraft.getInstance().font, text, x + width / 2, y + 5, enabled ? 0xFFFFFFFF : 0xFF8B9AA3);
    }

    /**
     * Hit-testing uses the geometry from the latest render. A click outside the panel or on X
     * closes the browser. Only left clicks reach the buttons, and the Processing button is tested
     * first. Every click is reported as handled, so nothing below the overlay receives it.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        if (processingReview != null) return processingReview.mouseClicked(mouseX, mouseY, button);
        if (!inside(mouseX, mouseY, x, y, width, height) || inside(mouseX, mouseY, x + width - 25, y + 5, 19, 19)) { closed = true; return true; }
        if (button == 0) {
            if (inside(mouseX, mouseY, x + width - 106, y + height - 35, 97, 19)) { openProcessingReview(); return true; }
            if (inside(mouseX, mouseY, x + width - 128, y + 5, 97, 19)) { allRecipes = !allRecipes; loadCategories(); return true; }
            if (inside(mouseX, mouseY, x + 9, y + 29, 20, 19)) { changeCategory(-1); return true; }
            if (inside(mouseX, mouseY, x + width - 29, y + 29, 20, 19)) { changeCategory(1); return true; }
            if (inside(mouseX, mouseY, x + 9, y + height - 59, 24, 19)) { changeRecipe(-1); return true; }
            if (inside(mouseX, mouseY, x + 39, y + height - 59, 24, 19)) { changeRecipe(1); return true; }
            if (inside(mouseX, mouseY, ingredientsX(), y + height - 59, 85, 19)) {
                openIngredients(recipeId == null ? null : recipeId.toString());
                return true;
            }
            if (inside(mouseX, mouseY, x + width - 106, y + height - 59, 97, 19)) {
                // The browser closes only when selectRecipe reports success; a refused selection
                // keeps it open.
                if (layout != null && selectRecipe(recipeId == null ? null : recipeId.toString())) closed = true;
                return true;
            }
        }
        if (layout != null && layout.isMouseOver(localX(mouseX), localY(mouseY))) {
            try {
                if (button == 0) {
                    // A left click on an input slot navigates to that ingredient before the
                    // layout's own input handling runs.
                    var slot = layout.getSlotUnderMouse(localX(mouseX), localY(mouseY));
                    if (slot.isPresent() && slot.get().slot().getRole() == RecipeIngredientRole.INPUT) {
                        var item = slot.get().slot().getDisplayedItemStack();
                        if (item.isPresent()) {
                            // If navigation does not take the click, the item check falls through
                            // to the fluid check and then to the layout's own handling.
                            if (navigateIngredient(recipeId == null ? null : recipeId.toString(), item.get()))
                                return true;
                        }
                        var fluid = slot.get().slot().getDisplayedIngredient(NeoForgeTypes.FLUID_STACK);
                        if (fluid.isPresent()
                                && navigateIngredient(recipeId == null ? null : recipeId.toString(), fluid.get()))
                            return true;
                    }
                }
                // Remember the pressed button so the matching release is forwarded to the layout.
                if (layout.getInputHandler().handleInput(localX(mouseX), localY(mouseY), new Input(InputConstants.Type.MOUSE.getOrCreate(button), 0, true)))
                    pressedLayoutButton = button;
            } catch (RuntimeException | LinkageError exception) {
                failLayout(exception);
            }
            return true;
        }
        return true;
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        // Only the release of the button the layout accepted is forwarded; the pending press is
        // cleared in every case.
        if (pressedLayoutButton == button && layout != null) {
            try {
                layout.getInputHandler().handleInput(localX(mouseX), localY(mouseY), new Input(InputConstants.Type.MOUSE.getOrCreate(button), 0, false));
            } catch (RuntimeException | LinkageError exception) {
                failLayout(exception);
            }
        }
        pressedLayoutButton = -1;
        return true;
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (layout != null) {
            try {
                // The drag delta is converted into the layout's unscaled space.
                layout.getInputHandler().handleMouseDragged(localX(mouseX), localY(mouseY), InputConstants.Type.MOUSE.getOrCreate(button), dragX / scale, dragY / scale);
            } catch (RuntimeException | LinkageError exception) {
                failLayout(exception);
            }
        }
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double deltaX, double deltaY) {
        if (processingReview != null) { processingReview.scroll(deltaY); return true; }
        if (layout != null) {
            try {
                // The layout gets the scroll first; if it does not consume it, scrolling up
                // (positive deltaY) shows the previous recipe and scrolling down the next.
                if (layout.getInputHandler().handleMouseScrolled(localX(mouseX), localY(mouseY), deltaX, deltaY)) return true;
            } catch (RuntimeException | LinkageError exception) {
                failLayout(exception);
            }
        }
        if (deltaY != 0) changeRecipe(deltaY > 0 ? -1 : 1);
        return true;
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (processingReview != null) return processingReview.keyPressed(keyCode, scanCode, modifiers);
        // Arrow keys and Escape are handled here and never reach the layout; any other key goes to
        // the layout as a real input at the mouse position from the last render.
        if (keyCode == InputConstants.KEY_ESCAPE) closed = true;
        else if (keyCode == InputConstants.KEY_LEFT) changeRecipe(-1);
        else if (keyCode == InputConstants.KEY_RIGHT) changeRecipe(1);
        else if (keyCode == InputConstants.KEY_UP) changeCategory(-1);
        else if (keyCode == InputConstants.KEY_DOWN) changeCategory(1);
        else if (layout != null) try {
            layout.getInputHandler().handleInput(localX(lastMouseX), localY(lastMouseY), new Input(InputConstants.getKey(keyCode, scanCode), modifiers, false));
        } catch (RuntimeException | LinkageError exception) {
            failLayout(exception);
        }
        return true;
    }

    /**
     * Builds processing-review entries from the layout's slots. Render-only slots are skipped,
     * catalyst slots contribute only their first item and first fluid name to the notes, and each
     * other slot becomes one input or output entry listing all of its item or fluid alternatives.
     * Any rule violation is thrown as a RuntimeException and caught at the end, and its message is
     * shown in the bottom status line instead of opening the review.
     */
    private void openProcessingReview() {
        if (layout == null) return;
        try {
            ArrayList<ProcessingReview.Entry> entries = new ArrayList<>();
            ArrayList<String> catalysts = new ArrayList<>();
            for (IRecipeSlotView slot : layout.getRecipeSlotsView().getSlotViews()) {
                if (slot.getRole() == RecipeIngredientRole.RENDER_ONLY) continue;
                if (slot.getRole() == RecipeIngredientRole.CATALYST) {
                    // Catalysts are not imported; their names are listed in the notes instead.
                    slot.getItemStacks().findFirst().ifPresent(stack -> catalysts.add(stack.getHoverName().getString()));
                    slot.getIngredients(NeoForgeTypes.FLUID_STACK).findFirst()
                            .ifPresent(stack -> catalysts.add(stack.getHoverName().getString()));
                    continue;
                }
                ArrayList<ProcessingReview.Variant> variants = new ArrayList<>();
                for (ITypedIngredient<?> typed : slot.getAllIngredients().toList()) {
                    Optional<ItemStack> item = typed.getItemStack();
                    Optional<FluidStack> fluid = typed.getIngredient(NeoForgeTypes.FLUID_STACK);
                    if (item.isPresent() && !item.get().isEmpty())
                        variants.add(new ProcessingReview.Variant(item.get(), FluidStack.EMPTY));
                    else if (fluid.isPresent() && !fluid.get().isEmpty())
                        variants.add(new ProcessingReview.Variant(ItemStack.EMPTY, fluid.get()));
                    else throw new IllegalArgumentException("This recipe contains a resource other than items or fluids.");
                    // Keep the editor bounded for very broad ingredient families.
                    if (variants.size() > 2048) throw new IllegalArgumentException("This recipe has too many ingredient alternatives.");
                }
                // Slots whose alternatives are all empty are left out rather than added as blank
                // entries.
                if (variants.isEmpty()) continue;
                // Keep up to 12 tooltip lines after the first one.
                List<Component> tooltip = slot instanceof IRecipeSlotDrawable drawable
                        ? drawable.getTooltip().stream().skip(1).limit(12).toList()
                        : List.of();
                entries.add(new ProcessingReview.Entry(slot.getRole() == RecipeIngredientRole.OUTPUT, variants, tooltip));
                // 9 * 18 = 162 entries are accepted; adding the 163rd fails.
                if (entries.size() > 9 * 18) throw new IllegalArgumentException("This recipe exceeds processing pattern capacity.");
            }
            boolean hasInput = entries.stream().anyMatch(entry -> !entry.output), hasOutput = entries.stream().anyMatch(entry -> entry.output);
            if (!hasInput || !hasOutput) throw new IllegalArgumentException("This recipe must expose both inputs and outputs to import it.");
            String name = categories.get(categoryIndex).getTitle().getString();
            // A recipe with no id gets an identity derived from its category and slot contents.
            String source = recipeId == null ? sourceIdentity(layout).toString() : recipeId.toString();
            // Catalysts have no slot in the processing pattern, so the notes mention them.
            String notes = catalysts.isEmpty() ? "" : "Supply machine catalysts separately: " + String.join(", ", catalysts) + ".";
            // Prefer the server's recipe contents when its preview is complete.
            RecipePreview authoritative = processingPreview(recipeId == null ? "" : recipeId.toString());
            // The server preview is used only when it can be selected and its detail carries
            // neither simplification marker. It then replaces every entry with single-variant
            // entries, skipping empty stacks, and takes its machine name. The catalyst note is
            // appended after the server detail.
            if (authoritative != null && authoritative.selectionReason().isEmpty()
                    && !authoritative.detail().startsWith("Preview components simplified;")
                    && !authoritative.detail().contains("Preview limited to")) {
                entries.clear();
                for (ItemStack input : authoritative.inputs()) if (!input.isEmpty())
                    entries.add(new ProcessingReview.Entry(false, List.of(new ProcessingReview.Variant(input, FluidStack.EMPTY))));
                for (FluidStack input : authoritative.fluidInputs()) if (!input.isEmpty())
                    entries.add(new ProcessingReview.Entry(false, List.of(new ProcessingReview.Variant(ItemStack.EMPTY, input))));
                for (ItemStack output : authoritative.outputs()) if (!output.isEmpty())
                    entries.add(new ProcessingReview.Entry(true, List.of(new ProcessingReview.Variant(output, FluidStack.EMPTY))));
                for (FluidStack output : authoritative.fluidOutputs()) if (!output.isEmpty())
                    entries.add(new ProcessingReview.Entry(true, List.of(new ProcessingReview.Variant(ItemStack.EMPTY, output))));
                name = authoritative.machine();
                notes = "Amounts and guaranteed outputs initialized from the server recipe. "
                        + authoritative.detail() + " " + notes;
            }
            processingReview = new ProcessingReview(name, source, notes, entries,
                    request -> importProcessing(request));
            // In focused mode the review is told the browser's target, passing both the item and
            // the fluid even though one of them is empty.
            if (!allRecipes) processingReview.requireOutput(target, fluidTarget);
            importError = "";
        } catch (RuntimeException invalid) {
            // Clearing importError only after success keeps the last failure visible until a
            // review opens.
            importError = invalid.getMessage() == null ? "This recipe cannot expose importable resources." : invalid.getMessage();
        }
    }

    /**
     * Derives a stable id from the category uid and, for each non-render slot in layout order, its
     * role name, item stacks and fluid stacks. It reads the client level's registry access
     * directly, so it needs a loaded level.
     */
    private static ResourceLocation sourceIdentity(IRecipeLayoutDrawable<?> source) {
        List<ProcessingSourceIdentity.Slot> slots = source.getRecipeSlotsView().getSlotViews().stream()
                .filter(slot -> slot.getRole() != RecipeIngredientRole.RENDER_ONLY)
                .map(slot -> new ProcessingSourceIdentity.Slot(slot.getRole().name(),
                        slot.getItemStacks().toList(),
                        slot.getIngredients(NeoForgeTypes.FLUID_STACK).toList()))
                .toList();
        return ProcessingSourceIdentity.of(source.getRecipeCategory().getRecipeType().getUid(),
                slots, Minecraft.getInstance().level.registryAccess());
    }

    /**
     * Builds a throwaway layout just to compute the derived identity, which makes each id-less
     * candidate in focusRecipe cost one layout build; it returns null when JEI cannot build one.
     */
    @SuppressWarnings("unchecked")
    private <T> ResourceLocation idlessSource(IRecipeCategory<T> category, Object recipe) {
        IRecipeLayoutDrawable<T> candidate = runtime.getRecipeManager()
                .createRecipeLayoutDrawable(category, (T) recipe, focusGroup).orElse(null);
        return candidate == null ? null : sourceIdentity(candidate);
    }

    @Override public boolean focusesTarget() { return !allRecipes; }
    /**
     * floorMod wraps both ways, e.g. index 0 with delta -1 and 5 categories gives 4; an empty list
     * leaves everything unchanged.
     */
    private void changeCategory(int delta) { if (categories.isEmpty()) return; categoryIndex = Math.floorMod(categoryIndex + delta, categories.size()); loadCategory(); }
    private void changeRecipe(int delta) { if (recipes.isEmpty()) return; recipeIndex = Math.floorMod(recipeIndex + delta, recipes.size()); loadLayout(); }
    @Override public boolean charTyped(char character, int modifiers) { return processingReview != null && processingReview.charTyped(character, modifiers); }
    /**
     * When the review closes, a submitted review closes the browser too, and an abandoned one
     * returns to the recipe view; a layout tick failure is handled like a render failure.
     */
    @Override public void tick() { if (processingReview != null && processingReview.closed()) { if (processingReview.submitted()) closed = true; processingReview = null; } if (layout != null) try { layout.tick(); } catch (RuntimeException | LinkageError exception) { failLayout(exception); } }
    @Override public boolean closed() { return closed; }
    @Override public String viewedRecipeId() { return recipeId == null ? "" : recipeId.toString(); }
    private int ingredientsX() { return x + width - 198; }
    /**
     * Maps a screen coordinate into layout space, e.g. recipeX 56, scale 0.5 and mouseX 100 give
     * floor(44 / 0.5) = 88; flooring keeps negative offsets to the left of the origin negative.
     */
    private int localX(double mouseX) { return (int) Math.floor((mouseX - recipeX) / scale); }
    private int localY(double mouseY) { return (int) Math.floor((mouseY - recipeY) / scale); }
    /**
     * Bounds are half-open, so a point exactly at x+w or y+h is outside.
     */
    private static boolean inside(double mx, double my, int x, int y, int w, int h) { return mx >= x && my >= y && mx < x + w && my < y + h; }

    /**
     * Adapts a key or mouse button, its modifiers and the simulate flag to JEI's input interface;
     * both key-mapping checks defer to the mapping's own isActiveAndMatches on the stored key.
     */
    private record Input(InputConstants.Key key, int modifiers, boolean simulate) implements IJeiUserInput {
        @Override public InputConstants.Key getKey() { return key; } @Override public int getModifiers() { return modifiers; }
        @Override public boolean isSimulate() { return simulate; }
        @Override public boolean is(KeyMapping mapping) { return mapping.isActiveAndMatches(key); }
        @Override public boolean is(IJeiKeyMapping mapping) { return mapping.isActiveAndMatches(key); }
    }
}
