/*
 * Turns vanilla crafting, cooking, stonecutting and smithing-transform recipes into RecipePlans.
 * describe sends special or unhandled recipes to unsupported and dispatches the rest by recipe
 * type. Each branch resolves concrete items per slot with select, using the caller's slot-to-index
 * selections, checks them against the recipe, assembles a result and builds the plan. The reason
 * string starts empty and each failed check overwrites it, so the last problem found is the one
 * reported.
 */
package com.jalvedex.patterncompiler.recipe.adapters;

import com.jalvedex.patterncompiler.recipe.CraftingRecipeOutputs;
import com.jalvedex.patterncompiler.recipe.RecipeDiscoveryService;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.JsonOps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.RegistryOps;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.BlastingRecipe;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.SingleRecipeInput;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipeInput;
import net.minecraft.world.item.crafting.SmithingTransformRecipe;
import net.minecraft.world.item.crafting.SmokingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;

public final class VanillaRecipeAdapter implements RecipeAdapter {

    @Override
    public boolean supports(RecipeHolder<?> holder) {
        Recipe<?> recipe = holder.value();
        return recipe instanceof CraftingRecipe
                || recipe instanceof AbstractCookingRecipe
                || recipe instanceof StonecutterRecipe
                || recipe instanceof SmithingTransformRecipe;
    }

    @Override
    public List<ItemStack> discoverOutputs(RecipeHolder<?> holder, ServerLevel level) {
        // Crafting recipes first ask CraftingRecipeOutputs for their outputs; an empty answer or a
        // runtime or linkage failure falls back to the single declared result.
        if (holder.value() instanceof CraftingRecipe craftingRecipe) {
            try {
                List<ItemStack> outputs = CraftingRecipeOutputs.outputs(craftingRecipe, level);
                if (!outputs.isEmpty()) {
                    return outputs;
                }
            } catch (RuntimeException | LinkageError ignored) {
                // Output enumeration is best-effort; fall back to the plain recipe result.
            }
            return RecipeAdapter.super.discoverOutputs(holder, level);
        }
        return RecipeAdapter.super.discoverOutputs(holder, level);
    }

    @Override
    public RecipePlan describe(
            RecipeHolder<?> holder, ServerLevel level, Map<Integer, Integer> selections) {
        Recipe<?> recipe = holder.value();
        // Special recipes are routed to unsupported even when their type passes supports, and so
        // is anything supports rejects.
        if (!supports(holder) || recipe.isSpecial()) {
            return unsupported(holder, level, "This recipe serializer needs a dedicated adapter.");
        }
        if (recipe instanceof CraftingRecipe crafting) {
            return crafting(holder, crafting, level, selections);
        }
        if (recipe instanceof SmithingTransformRecipe smithing) {
            return smithing(holder, smithing, level, selections);
        }
        if (recipe instanceof StonecutterRecipe stonecutter) {
            // Only the first selected input feeds the stonecutter; a recipe with no ingredients
            // gets EMPTY.
            var selected = select(stonecutter.getIngredients(), selections, level);
            ItemStack input = selected.inputs().isEmpty() ? ItemStack.EMPTY : selected.inputs().getFirst();
            SingleRecipeInput ctx = new SingleRecipeInput(input);
            String reason = selected.reason();
            // The result is assembled before matches runs, so an invalid selection still yields a
            // plan; only the reason changes.
            ItemStack result = stonecutter.assemble(ctx, level.registryAccess());
            if (!stonecutter.matches(ctx, level)) {
                reason = "The selected stonecutting ingredient is invalid.";
            }
            return plan(holder, RecipeKind.STONECUTTING, "Stonecutter",
                    new ItemStack(Items.STONECUTTER), 1, 1, selected, result, reason);
        }

        // The cast holds by elimination: supports passed and the crafting, smithing and
        // stonecutter branches have returned, leaving only AbstractCookingRecipe.
        AbstractCookingRecipe cooking = (AbstractCookingRecipe) recipe;
        var selected = select(cooking.getIngredients(), selections, level);
        SingleRecipeInput ctx = new SingleRecipeInput(
                selected.inputs().isEmpty() ? ItemStack.EMPTY : selected.inputs().getFirst());
        ItemStack result = cooking.assemble(ctx, level.registryAccess());
        String reason = selected.reason();
        if (!cooking.matches(ctx, level)) reason = "The selected cooking ingredient is invalid.";
        // Any cooking subclass other than smelting, blasting and smoking is labelled Campfire.
        String machine = cooking instanceof SmeltingRecipe ? "Furnace"
                : cooking instanceof BlastingRecipe ? "Blast Furnace"
                : cooking instanceof SmokingRecipe ? "Smoker" : "Campfire";
        // The recipe's toast symbol stands in for the workstation icon, and the single input is
        // laid out as a 1 by 1 grid.
        return plan(holder, RecipeKind.PROCESSING, machine, cooking.getToastSymbol(),
                1, 1, selected, result, reason);
    }

    private RecipePlan crafting(
            RecipeHolder<?> holder, CraftingRecipe recipe, ServerLevel level,
            Map<Integer, Integer> selections) {
        int recipeSize = recipe.getIngredients().size();
        // Shaped recipes keep their declared size; shapeless ones are packed three per row, e.g. 5
        // ingredients give width min(3, 5) = 3 and height (5 + 2) / 3 = 2.
        int width = recipe instanceof ShapedRecipe shaped ? shaped.getWidth() : Math.min(3, recipeSize);
        int height = recipe instanceof ShapedRecipe shaped ? shaped.getHeight() : (recipeSize + 2) / 3;
        // An empty shapeless recipe gets width 0 and lands here, as does any recipe with more than
        // nine ingredients or a side over three.
        if (width < 1 || height < 1 || width > 3 || height > 3 || recipeSize > 9) {
            return unsupported(holder, level, "This crafting recipe does not fit a 3 by 3 grid.");
        }

        var selected = select(recipe.getIngredients(), selections, level);
        // When the selected items match in some grid, that grid's width and height replace the
        // computed ones and its input is used for assembly below.
        Optional<CraftingRecipeOutputs.Grid> matchingGrid =
                CraftingRecipeOutputs.matchingGrid(recipe, selected.inputs(), level);
        if (matchingGrid.isPresent()) {
            width = matchingGrid.get().width();
            height = matchingGrid.get().height();
        }
        // Pads inputs and alternatives together up to width times height, keeping both lists the
        // same length; e.g. 5 shapeless inputs in a 3 by 2 layout gain one empty slot.
        while (selected.inputs().size() < width * height) {
            selected.inputs().add(ItemStack.EMPTY);
            selected.alternatives().add(List.of());
        }

        // Later checks overwrite the reason in this order: no matching grid, no item inputs at
        // all, unstable assembly, then an empty result.
        String reason = selected.reason();
        if (matchingGrid.isEmpty()) {
            reason = "The selected ingredient combination does not match this recipe.";
        }
        if (selected.inputs().stream().allMatch(ItemStack::isEmpty)) {
            reason = "This crafting recipe has no consumable item inputs.";
        }
        ItemStack result = recipe.getResultItem(level.registryAccess()).copy();
        if (matchingGrid.isPresent()) {
            CraftingRecipeOutputs.Assembly assembled =
                    CraftingRecipeOutputs.assemble(recipe, matchingGrid.get().input(), level);
            result = assembled.output();
            if (!assembled.stable()) {
                reason = "This crafting recipe produces inconsistent results for the same exact ingredients.";
            }
        }
        if (result.isEmpty()) {
            reason = "This recipe has no fixed item result.";
        }

        // The restriction note is blank when CraftingRecipeOutputs reports a fixed vanilla
        // assembly and otherwise warns that ingredients must be exact.
        String inputRestriction = CraftingRecipeOutputs.hasFixedVanillaAssembly(recipe)
                ? ""
                : "Exact ingredients required: this recipe can copy ingredient components into its output.";
        return new RecipePlan(holder.id(), RecipeKind.CRAFTING, "Crafting Table",
                new ItemStack(Items.CRAFTING_TABLE), width, height, selected.inputs(),
                result.isEmpty() ? List.of() : List.of(result), selected.alternatives(), reason, holder,
                false, inputRestriction);
    }

    private RecipePlan smithing(
            RecipeHolder<?> holder, SmithingTransformRecipe recipe, ServerLevel level,
            Map<Integer, Integer> selections) {
        // Template, base and addition ingredients are read by encoding the recipe to JSON with its
        // own serializer codec and parsing those three fields back; a codec error throws from
        // getOrThrow uncaught.
        RegistryOps<JsonElement> ops = level.registryAccess().createSerializationContext(JsonOps.INSTANCE);
        JsonObject json = RecipeSerializer.SMITHING_TRANSFORM.codec().codec().encodeStart(ops, recipe)
                .getOrThrow().getAsJsonObject();
        List<Ingredient> ingredients = List.of(
                Ingredient.CODEC.parse(ops, json.get("template")).getOrThrow(),
                Ingredient.CODEC.parse(ops, json.get("base")).getOrThrow(),
                Ingredient.CODEC.parse(ops, json.get("addition")).getOrThrow());
        var selected = select(ingredients, selections, level);
        // select yields one input per ingredient, EMPTY where nothing is chosen, so indices 0 to 2
        // always exist.
        SmithingRecipeInput ctx = new SmithingRecipeInput(
                selected.inputs().get(0), selected.inputs().get(1), selected.inputs().get(2));
        String reason = selected.reason();
        if (!recipe.matches(ctx, level)) {
            reason = "The selected smithing ingredients do not match this recipe.";
        }
        ItemStack result = recipe.assemble(ctx, level.registryAccess());
        return plan(holder, RecipeKind.SMITHING, "Smithing Table",
                new ItemStack(Items.SMITHING_TABLE), 3, 1, selected, result, reason);
    }

    private static Selection select(
            List<Ingredient> ingredients, Map<Integer, Integer> selections, ServerLevel level) {
        // Inputs and alternatives grow in step, one entry per ingredient slot, and stay mutable
        // for crafting's padding.
        List<ItemStack> inputs = new ArrayList<>();
        List<List<ItemStack>> alternatives = new ArrayList<>();
        String reason = "";
        for (int slot = 0; slot < ingredients.size(); slot++) {
            Ingredient ingredient = ingredients.get(slot);
            if (ingredient.isEmpty()) {
                inputs.add(ItemStack.EMPTY);
                alternatives.add(List.of());
                continue;
            }
            // Candidate items come from the level's discovery service; this list's order defines
            // what each selection index means.
            List<ItemStack> available = RecipeDiscoveryService.forLevel(level)
                    .ingredientAlternatives(ingredient, 1);
            alternatives.add(available);
            if (available.isEmpty()) {
                inputs.add(ItemStack.EMPTY);
                reason = "An ingredient has no matching item in the loaded data packs.";
                continue;
            }
            // Selections map a slot to an alternative index, defaulting to the first; an
            // out-of-range index, e.g. 5 with three items, sets the reason and falls back to 0.
            int selectedIndex = selections.getOrDefault(slot, 0);
            if (selectedIndex < 0 || selectedIndex >= available.size()) {
                reason = "An ingredient selection is no longer available.";
                selectedIndex = 0;
            }
            inputs.add(available.get(selectedIndex).copy());
        }
        return new Selection(inputs, alternatives, reason);
    }

    private static RecipePlan plan(
            RecipeHolder<?> holder, RecipeKind kind, String workstation, ItemStack workstationItem,
            int width, int height, Selection source, ItemStack output, String reason) {
        // An empty output overrides whatever reason was passed, and the output list is then empty
        // rather than holding an empty stack.
        if (output.isEmpty()) reason = "This recipe has no fixed item result.";
        return new RecipePlan(holder.id(), kind, workstation, workstationItem, width, height,
                source.inputs(), output.isEmpty() ? List.of() : List.of(output),
                source.alternatives(), reason, holder);
    }

    /**
     * Builds a best-effort preview; each recipe call has its own try so one throwing method still
     * leaves the rest.
     */
    public static RecipePlan unsupported(RecipeHolder<?> holder, ServerLevel level, String reason) {
        ItemStack result;
        try {
            result = holder.value().getResultItem(level.registryAccess()).copy();
        } catch (RuntimeException ignored) {
            result = ItemStack.EMPTY;
        }
        ItemStack symbol;
        try {
            symbol = holder.value().getToastSymbol();
        } catch (RuntimeException ignored) {
            symbol = ItemStack.EMPTY;
        }
        Selection selected;
        try {
            List<Ingredient> ingredients = holder.value().getIngredients();
            // At most the first 256 ingredients are resolved, each at its first alternative since
            // the map is empty; select's reason is dropped for the caller's.
            selected = select(ingredients.subList(0, Math.min(ingredients.size(), 256)), Map.of(), level);
        } catch (RuntimeException ignored) {
            selected = new Selection(List.of(), List.of(), "");
        }
        // Lays inputs out three per row: e.g. 7 inputs give width 3 and height (7 + 3 - 1) / 3 =
        // 3, while no inputs give a 0 by 0 grid.
        int width = Math.min(3, selected.inputs().size());
        int height = width == 0 ? 0 : (selected.inputs().size() + width - 1) / width;
        // Crafting recipes keep the CRAFTING kind and every other type is shown as PROCESSING.
        return new RecipePlan(holder.id(), holder.value() instanceof CraftingRecipe
                ? RecipeKind.CRAFTING : RecipeKind.PROCESSING, "Recipe preview", symbol,
                width, height, selected.inputs(), result.isEmpty() ? List.of() : List.of(result),
                selected.alternatives(), reason, holder);
    }

    /**
     * Per-slot result of select: the chosen stacks, the candidates each was chosen from, and the
     * last problem found, empty when none.
     */
    private record Selection(
            List<ItemStack> inputs, List<List<ItemStack>> alternatives, String reason) {}
}
