/*
 * Works out what crafting recipes produce by choosing sample ingredient stacks, fitting them into
 * a grid the recipe accepts, and assembling the result. For a plain shaped or shapeless recipe,
 * `outputs` reads the stored result directly, using a reflection check cached per class. For other
 * recipes it runs two passes with different choices of sample stacks. Each pass looks for a
 * matching grid and keeps the output only if two separate assemblies agree. Results are
 * deduplicated by `StackKey` and kept in the order they were first found.
 */
package com.jalvedex.patterncompiler.recipe;

import com.jalvedex.patterncompiler.pattern.StackKey;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.level.Level;

public final class CraftingRecipeOutputs {
    /**
     * Cached per recipe class. This is true only when the public `assemble` and `getResultItem`
     * both resolve to the same declaring class, and that class is `ShapedRecipe` or
     * `ShapelessRecipe`. For example, a subclass of `ShapedRecipe` that overrides `assemble` gets
     * false. A reflection failure also gives false, which sends the recipe down the slower
     * assemble-and-compare path.
     */
    private static final ClassValue<Boolean> FIXED_ASSEMBLY = new ClassValue<>() {
        @Override
        protected Boolean computeValue(final Class<?> type) {
            try {
                final Class<?> assemblyOwner = type.getMethod(
                        "assemble", CraftingInput.class, HolderLookup.Provider.class
                ).getDeclaringClass();
                final Class<?> resultOwner = type.getMethod(
                        "getResultItem", HolderLookup.Provider.class
                ).getDeclaringClass();
                return (assemblyOwner == ShapedRecipe.class || assemblyOwner == ShapelessRecipe.class)
                        && assemblyOwner == resultOwner;
            } catch (ReflectiveOperationException | SecurityException ignored) {
                return false;
            }
        }
    };

    private CraftingRecipeOutputs() {}

    /** Every distinct input accepted by the ingredient, in preference order. */
    public static List<ItemStack> baseAlternatives(final Ingredient ingredient, final int count) {
        // The public form tries each item's bare default stack before its displayed variant.
        return baseAlternatives(ingredient, count, true);
    }

    /**
     * `freshFirst` decides whether an item's bare default stack is tried just before its displayed
     * stack, or only after all displayed stacks. `Stream.sorted` is stable on this ordered stream,
     * so insertion order decides only among stacks that `IngredientPreference.ORDER` ranks equal.
     */
    private static List<ItemStack> baseAlternatives(
            final Ingredient ingredient, final int count, final boolean freshFirst
    ) {
        // An empty ingredient, or a count of zero or below, yields an empty list.
        if (ingredient.isEmpty() || count <= 0) return List.of();
        final LinkedHashMap<StackKey, ItemStack> unique = new LinkedHashMap<>();
        final HashSet<Item> defaults = new HashSet<>();
        for (final ItemStack display : ingredient.getItems()) {
            if (display.isEmpty()) continue;
            // The `defaults` set ensures each item's default stack is offered at most once,
            // however many displayed variants share that item.
            if (freshFirst && defaults.add(display.getItem())) {
                addAccepted(unique, ingredient, new ItemStack(display.getItem()), count);
            }
            addAccepted(unique, ingredient, display, count);
        }
        if (!freshFirst) {
            for (final ItemStack display : ingredient.getItems()) {
                if (display.isEmpty() || !defaults.add(display.getItem())) continue;
                addAccepted(unique, ingredient, new ItemStack(display.getItem()), count);
            }
        }
        return unique.values().stream().sorted(IngredientPreference.ORDER).toList();
    }

    private static void addAccepted(
            final LinkedHashMap<StackKey, ItemStack> unique, final Ingredient ingredient,
            final ItemStack stack, final int count
    ) {
        // The candidate carries the requested count, so `test` judges it at that count.
        // `putIfAbsent` keeps the first stack seen for each key.
        final ItemStack candidate = stack.copyWithCount(count);
        if (ingredient.test(candidate)) unique.putIfAbsent(new StackKey(candidate), candidate);
    }

    /**
     * Outputs the recipe produces for representative inputs. Special recipes and recipes whose
     * assembly is not stable yield no outputs.
     */
    public static List<ItemStack> outputs(final CraftingRecipe recipe, final Level level) {
        // Special recipes, recipes with no ingredients, and recipes with more than nine
        // ingredients (more than a 3x3 grid holds) produce nothing.
        if (recipe.isSpecial() || recipe.getIngredients().isEmpty() || recipe.getIngredients().size() > 9) {
            return List.of();
        }
        // Fixed recipes skip grid matching entirely and return a copy of the stored result, or
        // nothing if that result is empty.
        if (hasFixedVanillaAssembly(recipe)) {
            final ItemStack output = recipe.getResultItem(level.registryAccess());
            return output.isEmpty() ? List.of() : List.of(output.copy());
        }
        final LinkedHashMap<StackKey, ItemStack> outputs = new LinkedHashMap<>();
        // Each pass takes the first-ranked alternative for every ingredient. When both passes
        // assemble the same stack, the key map keeps it only once.
        for (final boolean freshFirst : new boolean[] {true, false}) {
            final ArrayList<ItemStack> representatives = new ArrayList<>();
            boolean complete = true;
            for (final Ingredient ingredient : recipe.getIngredients()) {
                // An empty ingredient keeps its slot as an empty stack, so positions stay aligned
                // with the recipe's ingredient list.
                if (ingredient.isEmpty()) {
                    representatives.add(ItemStack.EMPTY);
                    continue;
                }
                final List<ItemStack> alternatives = baseAlternatives(ingredient, 1, freshFirst);
                // If any ingredient accepts no stack at all, this pass is abandoned and produces
                // nothing.
                if (alternatives.isEmpty()) {
                    complete = false;
                    break;
                }
                representatives.add(alternatives.getFirst());
            }
            if (complete) {
                matchingInput(recipe, representatives, level)
                        .ifPresent(input -> {
                            final Assembly assembled = assemble(recipe, input, level);
                            if (assembled.stable() && !assembled.output().isEmpty()) {
                                outputs.putIfAbsent(new StackKey(assembled.output()), assembled.output());
                            }
                        });
            }
        }
        return List.copyOf(outputs.values());
    }

    /**
     * Vanilla shaped and shapeless recipes derive their result and assembly solely from their
     * serialized data. This rejects subclasses that override either hook.
     */
    public static boolean hasFixedVanillaAssembly(final CraftingRecipe recipe) {
        return FIXED_ASSEMBLY.get(recipe.getClass());
    }

    /**
     * Assemble twice so that assembly copies cannot hide stateful or timestamp-sensitive recipes.
     */
    public static Assembly assemble(
            final CraftingRecipe recipe, final CraftingInput input, final Level level
    ) {
        // Each assembly gets its own copied input, so a recipe that mutates its input cannot
        // affect the second run. The result is copied as well.
        final ItemStack output = recipe.assemble(
                copyInput(input), level.registryAccess()
        ).copy();
        // Fixed recipes are treated as stable without a second run. For any other recipe, the
        // output counts as stable only if a second assembly matches the first under
        // `ItemStack.matches`.
        final boolean stable = hasFixedVanillaAssembly(recipe)
                || ItemStack.matches(output, recipe.assemble(
                copyInput(input), level.registryAccess()
        ));
        return new Assembly(output, stable);
    }

    private static CraftingInput copyInput(final CraftingInput input) {
        return CraftingInput.of(
                input.width(),
                input.height(),
                input.items().stream().map(ItemStack::copy).toList()
        );
    }

    /**
     * `output` is the copy taken from the first assembly.
     */
    public record Assembly(ItemStack output, boolean stable) {}

    public static Optional<CraftingInput> matchingInput(
            final CraftingRecipe recipe, final List<ItemStack> items, final Level level
    ) {
        return matchingGrid(recipe, items, level).map(Grid::input);
    }

    /** Recover the dimensions implicitly chosen by an open-ended grid-layout algorithm. */
    public static Optional<Grid> matchingGrid(
            final CraftingRecipe recipe, final List<ItemStack> items, final Level level
    ) {
        // An empty list, a list of more than nine items, or a list of only empty stacks has no
        // grid.
        if (items.isEmpty() || items.size() > 9 || items.stream().allMatch(ItemStack::isEmpty)) {
            return Optional.empty();
        }
        if (recipe instanceof ShapedRecipe shaped) {
            return matchingGrid(
                    recipe,
                    items,
                    shaped.getWidth(),
                    shaped.getHeight(),
                    level
            );
        }
        // A shapeless recipe fills rows of up to three, with height rounded up. For example, five
        // items give width 3 and height (5+2)/3 = 2, which is six slots, one of them padded empty.
        if (recipe instanceof ShapelessRecipe) {
            return matchingGrid(
                    recipe,
                    items,
                    Math.min(3, items.size()),
                    (items.size() + 2) / 3,
                    level
            );
        }
        // Enumerate every shape that can contain every occupied cell.
        for (int area = items.size(); area <= 9; area++) {
            // Shapes are tried in increasing area, then by width, then by height, and the first
            // match wins. For four items, area 4 allows only 2x2, because width and height are
            // capped at 3. Area 6 then tries 2x3 before 3x2.
            for (int width = 1; width <= 3; width++) {
                for (int height = 1; height <= 3; height++) {
                    if (width * height != area) continue;
                    final Optional<Grid> grid = matchingGrid(recipe, items, width, height, level);
                    if (grid.isPresent()) return grid;
                }
            }
        }
        return Optional.empty();
    }

    private static Optional<Grid> matchingGrid(
            final CraftingRecipe recipe, final List<ItemStack> items, final int width,
            final int height, final Level level
    ) {
        // Dimensions outside 1..3, grids too small for the list, and sizes the recipe reports it
        // cannot craft in are all rejected before matching.
        if (width < 1 || height < 1 || width > 3 || height > 3
                || items.size() > width * height || !recipe.canCraftInDimensions(width, height)) {
            return Optional.empty();
        }
        // The stacks are copied, then padded with empty stacks in list order until the list fills
        // exactly `width * height` slots.
        final ArrayList<ItemStack> padded = new ArrayList<>(items.stream()
                .map(ItemStack::copy).toList());
        while (padded.size() < width * height) padded.add(ItemStack.EMPTY);
        final CraftingInput input = CraftingInput.of(width, height, padded);
        // A grid is returned only if the recipe accepts this exact input in the given level.
        return recipe.matches(input, level)
                ? Optional.of(new Grid(width, height, input))
                : Optional.empty();
    }

    public record Grid(int width, int height, CraftingInput input) {}
}
