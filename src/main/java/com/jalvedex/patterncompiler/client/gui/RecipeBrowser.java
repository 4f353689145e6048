/*
 * Keeps a single static Provider that opens recipe viewers and forwards to it only when one is
 * installed and the target is non-empty, returning null, false or an empty list otherwise. Each
 * viewer carries callbacks that its opener sets through the on* methods; subclasses reach them
 * only through the protected helpers, which add null and empty checks. The default callbacks
 * select nothing, navigate nowhere, preview nothing and refuse imports, so an unconfigured viewer
 * cannot act on the terminal.
 */
package com.jalvedex.patterncompiler.client.gui;

import com.jalvedex.patterncompiler.network.RecipePreview;
import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;

import java.util.List;
import java.util.function.BiPredicate;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** Small optional JEI bridge; the terminal stays playable when JEI is absent. */
public abstract class RecipeBrowser {
	/**
	 * Fluid overloads and targetVariants have defaults that offer nothing, so a provider may
	 * support items only.
	 */
	public interface Provider {
		RecipeBrowser open(ItemStack target, String sourceRecipeId);
		default RecipeBrowser open(FluidStack target, String sourceRecipeId) { return null; }
		boolean hasRecipes(ItemStack target);
		default boolean hasRecipes(FluidStack target) { return false; }
		default List<ItemStack> targetVariants() { return List.of(); }
	}

	private static Provider factory;
	/**
	 * Incremented on every install, so callers can compare it with a saved value to notice a
	 * replaced provider.
	 */
	private static long providerRevision;

	/**
	 * Installing null removes the provider, which makes available() false.
	 */
	public static void install(Provider provider) { factory = provider; providerRevision++; }
	public static long providerRevision() { return providerRevision; }
	public static boolean available() { return factory != null; }
	public static RecipeBrowser open(ItemStack target) { return open(target, ""); }
	public static RecipeBrowser open(ItemStack target, String sourceRecipeId) {
		// The provider receives a copy, so it cannot change the caller's stack.
		return factory == null || target.isEmpty() ? null : factory.open(target.copy(), sourceRecipeId);
	}
	public static boolean hasRecipes(ItemStack target) {
		return factory != null && !target.isEmpty() && factory.hasRecipes(target);
	}
	public static RecipeBrowser open(FluidStack target, String sourceRecipeId) {
		return factory == null || target.isEmpty() ? null : factory.open(target.copy(), sourceRecipeId);
	}
	public static RecipeBrowser open(FluidStack target) { return open(target, ""); }
	public static boolean hasRecipes(FluidStack target) {
		return factory != null && !target.isEmpty() && factory.hasRecipes(target);
	}
	public static List<ItemStack> targetVariants() {
		return factory == null ? List.of() : factory.targetVariants();
	}

	/**
	 * Reason functions return an empty string to allow an action; any other text is the refusal
	 * shown to the player.
	 */
	private Function<String, String> selectionReason = id -> "Open a recipe for an ingredient in the current tree to select it.";
	private Consumer<String> selection = id -> {};
	private BiPredicate<String, ItemStack> ingredientNavigation = (id, item) -> false;
	private BiPredicate<String, FluidStack> fluidIngredientNavigation = (id, fluid) -> false;
	private Function<ProcessingDefinition, Boolean> processingImport = definition -> false;
	private Function<String, RecipePreview> processingPreview = id -> null;
	private Function<String, String> ingredientsReason = id -> "Open a selected recipe to choose its inputs.";
	private Consumer<String> ingredients = id -> {};

	public final void onSelection(Function<String, String> reason, Consumer<String> confirm) {
		this.selectionReason = reason; this.selection = confirm;
	}
	public final void onIngredientNavigation(BiPredicate<String, ItemStack> navigate) {
		this.ingredientNavigation = navigate;
	}
	public final void onFluidIngredientNavigation(BiPredicate<String, FluidStack> navigate) {
		this.fluidIngredientNavigation = navigate;
	}
	public final void onProcessingImport(Function<ProcessingDefinition, Boolean> submit) {
		this.processingImport = submit;
	}
	public final void onProcessingPreview(Function<String, RecipePreview> preview) {
		this.processingPreview = preview;
	}
	protected final RecipePreview processingPreview(String recipeId) {
		return processingPreview.apply(recipeId);
	}
	protected final boolean importProcessing(ProcessingDefinition definition) {
		return processingImport.apply(definition);
	}
	protected final boolean navigateIngredient(String sourceRecipeId, FluidStack ingredient) {
		// A null source id is passed as an empty string and the ingredient as a copy; empty
		// ingredients never reach the callback.
		return !ingredient.isEmpty()
				&& fluidIngredientNavigation.test(sourceRecipeId == null ? "" : sourceRecipeId, ingredient.copy());
	}
	public final void onIngredients(Function<String, String> reason, Consumer<String> open) {
		this.ingredientsReason = reason; this.ingredients = open;
	}
	protected final boolean navigateIngredient(String sourceRecipeId, ItemStack ingredient) {
		return !ingredient.isEmpty()
				&& ingredientNavigation.test(sourceRecipeId == null ? "" : sourceRecipeId, ingredient.copy());
	}
	protected final String ingredientsReason(String recipeId) {
		// Only a null id is refused here, unlike selectionReason, which also refuses blank ids.
		return recipeId == null ? "This JEI recipe has no server recipe identity."
				: ingredientsReason.apply(recipeId);
	}
	protected final boolean openIngredients(String recipeId) {
		// The callback runs only when the reason is empty, and the return value tells the caller
		// whether it ran.
		if (!ingredientsReason(recipeId).isEmpty()) return false;
		ingredients.accept(recipeId); return true;
	}
	protected final String selectionReason(String recipeId) {
		// Null and blank ids are refused before the reason callback is consulted.
		return recipeId == null || recipeId.isBlank()
				? "This JEI recipe has no server recipe identity."
				: selectionReason.apply(recipeId);
	}
	protected final boolean selectRecipe(String recipeId) {
		if (!selectionReason(recipeId).isEmpty()) return false;
		selection.accept(recipeId); return true;
	}

	public abstract void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick,
								int screenWidth, int screenHeight);
	public abstract boolean mouseClicked(double mouseX, double mouseY, int button);
	/**
	 * Release and drag are consumed by default, while typed characters are not unless a subclass
	 * overrides charTyped.
	 */
	public boolean mouseReleased(double mouseX, double mouseY, int button) { return true; }
	public boolean mouseDragged(double mouseX, double mouseY, int button, double dragX, double dragY) { return true; }
	public abstract boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY);
	public abstract boolean keyPressed(int key, int scan, int modifiers);
	public boolean charTyped(char character, int modifiers) { return false; }
	/// Whether this recipe view is meant to receive a newly focused terminal item.
	public boolean focusesTarget() { return true; }
	public abstract void tick();
	public abstract boolean closed();
	/// The recipe actually shown by this viewer, not merely the one initially opened.
	public abstract String viewedRecipeId();
}
