/*
 * Turns ExtendedAE circuit cutter and crystal assembler recipes into processing-pattern plans by
 * reading their data through reflection, with no compile-time link to ExtendedAE's classes.
 * supports picks recipes by exact runtime class name, and describe then pulls the counted inputs,
 * checks for a fluid and assembles a RecipePlan with per-slot item alternatives. Any problem found
 * is reported as a reason text in the plan rather than thrown.
 */
package com.jalvedex.patterncompiler.compat.extendedae;

import com.jalvedex.patterncompiler.recipe.RecipeDiscoveryService;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.jalvedex.patterncompiler.recipe.adapters.RecipeAdapter;
import com.jalvedex.patterncompiler.recipe.adapters.VanillaRecipeAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.RecipeHolder;

/** Reflective adapter for ExtendedAE's circuit cutter and crystal assembler recipes. */
public final class ExtendedAERecipeAdapter implements RecipeAdapter {

    private static final String CUTTER = "com.glodblock.github.extendedae.recipe.CircuitCutterRecipe";
    private static final String ASSEMBLER = "com.glodblock.github.extendedae.recipe.CrystalAssemblerRecipe";

    /**
     * Compares the exact runtime class name, so a subclass of either recipe class is not accepted.
     */
    @Override
    public boolean supports(RecipeHolder<?> holder) {
        final String type = holder.value().getClass().getName();
        return type.equals(CUTTER) || type.equals(ASSEMBLER);
    }

    /**
     * Later reason assignments replace earlier ones, so the final reason is the last issue met in
     * input order, then the fluid check. The empty-input and empty-output reasons apply only when
     * no earlier reason was set.
     */
    @Override
    public RecipePlan describe(
            RecipeHolder<?> holder,
            ServerLevel level,
            Map<Integer, Integer> ingredientChoices
    ) {
        try {
            final Object recipe = holder.value();
            final boolean cutter = recipe.getClass().getName().equals(CUTTER);
            // The cutter exposes a single input, wrapped here into a one-element list. The
            // assembler's list comes back untyped and is cast without element checks.
            final List<?> counted = cutter
                    ? List.of(call(recipe, "getInput"))
                    : (List<?>) call(recipe, "getInputs");
            if (counted.size() > 256) {
                return VanillaRecipeAdapter.unsupported(holder, level,
                        "This ExtendedAE recipe has too many item inputs.");
            }

            final List<ItemStack> inputs = new ArrayList<>();
            final List<List<ItemStack>> alternatives = new ArrayList<>();
            String reason = "";
            for (Object input : counted) {
                // Both getters run before the amount check, so a missing getIngredient still sends
                // the recipe to the catch block even for zero-amount entries.
                final int amount = ((Number) call(input, "getAmount")).intValue();
                final Ingredient ingredient = (Ingredient) call(input, "getIngredient");
                if (amount <= 0) {
                    continue;
                }
                final List<ItemStack> variants = RecipeDiscoveryService.forLevel(level)
                        .ingredientAlternatives(ingredient, amount);
                // The index counts only kept inputs, so skipped zero-amount entries take no choice
                // slot: amounts [0, 2] give the second entry index 0.
                final int index = inputs.size();
                alternatives.add(variants);
                if (variants.isEmpty()) {
                    inputs.add(ItemStack.EMPTY);
                    reason = "An ExtendedAE ingredient has no matching item in the loaded data packs.";
                } else {
                    // A missing entry selects the first variant. An out-of-range choice also falls
                    // back to 0 but records a reason.
                    int choice = ingredientChoices.getOrDefault(index, 0);
                    if (choice < 0 || choice >= variants.size()) {
                        reason = "An ExtendedAE ingredient selection is no longer available.";
                        choice = 0;
                    }
                    inputs.add(variants.get(choice).copy());
                }
            }
            if (!cutter) {
                final Object fluid = call(recipe, "getFluid");
                if (fluid != null && !(Boolean) call(fluid, "isEmpty")) {
                    reason = "This ExtendedAE recipe requires a fluid input and cannot be encoded by an item-only pattern.";
                }
            }
            final ItemStack output = holder.value().getResultItem(level.registryAccess());
            if (inputs.isEmpty() && reason.isEmpty()) {
                reason = "This ExtendedAE recipe has no consumable item inputs.";
            }
            if (output.isEmpty() && reason.isEmpty()) {
                reason = "This ExtendedAE recipe has no fixed item output.";
            }
            // Slots form rows of up to three, and the height rounds up: 5 inputs give width 3 and
            // height (5 + 2) / 3 = 2, while 0 inputs give 0 by 0.
            final int width = Math.min(3, inputs.size());
            final String machine = cutter ? "ExtendedAE Circuit Slicer" : "ExtendedAE Crystal Assembler";
            final ItemStack icon = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath(
                    "extendedae", cutter ? "circuit_cutter" : "crystal_assembler")));
            return new RecipePlan(holder.id(), RecipeKind.PROCESSING, machine, icon, width,
                    width == 0 ? 0 : (inputs.size() + width - 1) / width, inputs,
                    output.isEmpty() ? List.of() : List.of(output), alternatives, reason, holder);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Reflective lookups, bad casts, nulls and missing classes all end up as an
            // unsupported plan.
            return VanillaRecipeAdapter.unsupported(holder, level,
                    "This ExtendedAE version does not expose the recipe data needed for safe pattern encoding.");
        }
    }

    /**
     * getMethod finds only public no-argument methods, inherited ones included. Exceptions thrown
     * by the target arrive wrapped in InvocationTargetException.
     */
    private static Object call(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getMethod(name).invoke(target);
    }
}
