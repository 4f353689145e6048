/*
 * Builds crafting plans for pressure chamber recipes from a class known here only by name, reading
 * its inputs, outputs and pressure through reflective no-argument calls. describe merges inputs
 * whose distinct alternative items match in the same order into one slot with a summed count,
 * picks one representative stack per slot from the caller's choices, and totals outputs per
 * StackKey. Any reflective, cast or arithmetic failure falls back to the default output discovery
 * or to an unsupported plan. When several warnings apply, only the last one assigned survives.
 */
package com.jalvedex.patterncompiler.compat.pneumaticcraft;

import com.jalvedex.patterncompiler.pattern.StackKey;
import com.jalvedex.patterncompiler.recipe.RecipeDiscoveryService;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.jalvedex.patterncompiler.recipe.adapters.RecipeAdapter;
import com.jalvedex.patterncompiler.recipe.adapters.VanillaRecipeAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.common.crafting.SizedIngredient;

public final class PneumaticCraftRecipeAdapter implements RecipeAdapter {
    /**
     * Compared against the exact runtime class name, so subclasses and other recipe classes are
     * not supported.
     */
    private static final String FIXED_CHAMBER = "me.desht.pneumaticcraft.common.recipes.machine.PressureChamberRecipeImpl";

    @Override
    public boolean supports(RecipeHolder<?> holder) {
        return holder.value().getClass().getName().equals(FIXED_CHAMBER);
    }

    @Override
    public List<ItemStack> discoverOutputs(RecipeHolder<?> holder, ServerLevel level) {
        try {
            return outputs(holder);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            return RecipeAdapter.super.discoverOutputs(holder, level);
        }
    }

    @Override
    public RecipePlan describe(RecipeHolder<?> holder, ServerLevel level, Map<Integer, Integer> choices) {
        try {
            // Each element is cast to SizedIngredient below; any other element type throws
            // ClassCastException, which the catch turns into an unsupported plan.
            var inputs = (List<?>) call(holder.value(), "getInputs");
            var groupedStacks = new LinkedHashMap<List<StackKey>, Integer>();
            var groupedChoices = new ArrayList<List<ItemStack>>();
            var groupedCounts = new ArrayList<Integer>();
            var previous = new ArrayList<SizedIngredient>();
            var warning = "";
            var duplicateSlotsOverlap = false;
            for (var raw : inputs) {
                var input = (SizedIngredient) raw;
                var alternatives = RecipeDiscoveryService.forLevel(level).ingredientAlternatives(input.ingredient(), input.count());
                // Two inputs overlap if an alternative of either one satisfies the other's
                // ingredient, tested in both directions against every earlier input.
                for (var oldInput : previous) {
                    if (alternatives.stream().anyMatch(oldInput.ingredient()::test)
                            || RecipeDiscoveryService.forLevel(level).ingredientAlternatives(oldInput.ingredient(), oldInput.count())
                                    .stream().anyMatch(input.ingredient()::test)) {
                        duplicateSlotsOverlap = true;
                    }
                }
                previous.add(input);
                var unique = new LinkedHashMap<StackKey, ItemStack>();
                alternatives.forEach(stack -> unique.putIfAbsent(new StackKey(stack), stack.copyWithCount(1)));
                // Inputs share a slot only when their distinct alternatives match in the same
                // order; for example, inputs of 2 and 3 with identical alternatives become one
                // slot with count 5.
                var key = List.copyOf(unique.keySet());
                var slot = groupedStacks.get(key);
                if (slot == null) {
                    slot = groupedChoices.size();
                    groupedStacks.put(key, slot);
                    groupedChoices.add(List.copyOf(unique.values()));
                    groupedCounts.add(0);
                }
                // addExact throws ArithmeticException on overflow, which the catch below turns
                // into an unsupported plan.
                groupedCounts.set(slot, Math.addExact(groupedCounts.get(slot), input.count()));
            }
            var countedAlternatives = new ArrayList<List<ItemStack>>();
            var representatives = new ArrayList<ItemStack>();
            for (int slot = 0; slot < groupedChoices.size(); slot++) {
                var count = groupedCounts.get(slot);
                // Every alternative in a slot carries the slot's summed count.
                var options = groupedChoices.get(slot).stream().map(stack -> stack.copyWithCount(count)).toList();
                countedAlternatives.add(options);
                if (options.isEmpty()) {
                    representatives.add(ItemStack.EMPTY);
                    warning = "A pressure chamber ingredient has no matching item in the loaded data packs.";
                    continue;
                }
                // Choices are keyed by merged slot index, not by raw input position; an
                // out-of-range choice falls back to the first option.
                var choice = choices.getOrDefault(slot, 0);
                if (choice < 0 || choice >= options.size()) {
                    choice = 0;
                    warning = "A pressure chamber ingredient selection is no longer available.";
                }
                representatives.add(options.get(choice).copy());
            }
            var outputs = outputs(holder);
            // These checks run in order, so a later warning replaces an earlier one and the
            // overlap warning always wins.
            if (representatives.isEmpty()) warning = "This pressure chamber recipe has no consumable item inputs.";
            if (outputs.isEmpty()) warning = "This pressure chamber recipe has no fixed item output.";
            var pressure = ((Number) call(holder.value(), "getPressure")).floatValue();
            if (!Float.isFinite(pressure)) warning = "This pressure chamber recipe has an invalid pressure requirement.";
            if (duplicateSlotsOverlap) {
                warning = "Overlapping pressure chamber ingredients require separate machine slots that a merged item pattern cannot guarantee.";
            }
            // Width is capped at 3 and height rounds up; for example, 5 representatives give width
            // 3 and height (5 + 2) / 3 = 2, while none give a 0 by 0 shape.
            var shapeWidth = Math.min(3, representatives.size());
            return new RecipePlan(
                    holder.id(),
                    RecipeKind.PROCESSING,
                    "PneumaticCraft Pressure Chamber (" + pressure + " bar)",
                    holder.value().getToastSymbol(),
                    shapeWidth,
                    shapeWidth == 0 ? 0 : (representatives.size() + shapeWidth - 1) / shapeWidth,
                    representatives,
                    outputs,
                    countedAlternatives,
                    warning,
                    holder);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError e) {
            // Reached when the recipe lacks the expected methods or returns values of other types.
            return VanillaRecipeAdapter.unsupported(
                    holder,
                    level,
                    "This PneumaticCraft version does not expose fixed pressure chamber item inputs and outputs.");
        }
    }

    /**
     * Skips empty stacks and sums counts per StackKey in first-seen order; for example, two stacks
     * of 4 with the same key become one stack of 8.
     */
    private static List<ItemStack> outputs(RecipeHolder<?> holder) throws ReflectiveOperationException {
        var totals = new LinkedHashMap<StackKey, ItemStack>();
        for (var object : (List<?>) call(holder.value(), "getOutputs")) {
            var stack = (ItemStack) object;
            if (stack.isEmpty()) {
                continue;
            }
            var key = new StackKey(stack);
            var total = totals.get(key);
            if (total == null) {
                // The stored copy is what setCount changes, leaving the recipe's own stack
                // untouched.
                totals.put(key, stack.copy());
            } else {
                total.setCount(Math.addExact(total.getCount(), stack.getCount()));
            }
        }
        return List.copyOf(totals.values());
    }

    private static Object call(Object target, String method) throws ReflectiveOperationException {
        // getMethod finds only public methods, inherited ones included, and this calls them with
        // no arguments.
        return target.getClass().getMethod(method).invoke(target);
    }
}
