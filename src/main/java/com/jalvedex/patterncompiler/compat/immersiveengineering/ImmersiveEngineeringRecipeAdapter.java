/*
 * Builds recipe plans for Immersive Engineering recipes by reading their classes, fields and
 * getters through reflection and comparing class names as strings. `supports` accepts any recipe
 * whose class chain includes the shared IE base class. `discoverOutputs`, `discoverFluidOutputs`
 * and `describe` each call `specification`, which maps the registered recipe type to one expected
 * class and gathers counted item inputs, item and fluid outputs, fluid inputs and operator notes.
 * `describe` then turns item inputs into selectable slots, picks one fluid per fluid input and
 * merges duplicate outputs. Any reflective, runtime or linkage failure makes the public methods
 * fall back to the default outputs, no fluids or an unsupported plan.
 */
package com.jalvedex.patterncompiler.compat.immersiveengineering;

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

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

/// Immersive Engineering recipe adapter using reflective access to keep the
/// integration optional.
public final class ImmersiveEngineeringRecipeAdapter implements RecipeAdapter {
    /**
     * Package prefix that is joined with simple class names, so IE classes are matched by name
     * string and never referenced as types here.
     */
    private static final String API = "blusunrize.immersiveengineering.api.crafting.";

    @Override
    public boolean supports(RecipeHolder<?> holder) {
        // Walks from the runtime class up through each superclass until null. Only classes are
        // checked, not interfaces, and only an exact name match returns true.
        for (Class<?> current = holder.value().getClass(); current != null; current = current.getSuperclass()) {
            if (current.getName().equals(API + "IESerializableRecipe")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public List<ItemStack> discoverOutputs(RecipeHolder<?> holder, ServerLevel level) {
        try {
            // `specification` throws for any type or class it does not recognise, and that
            // exception is caught below.
            return consolidate(specification(holder.value()).outputs());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // Falls back to the interface's default output discovery when the recipe cannot be
            // read.
            return RecipeAdapter.super.discoverOutputs(holder, level);
        }
    }

    @Override
    public List<FluidStack> discoverFluidOutputs(RecipeHolder<?> holder, ServerLevel level) {
        try {
            return consolidateFluids(specification(holder.value()).fluidOutputs());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // An unreadable recipe reports no fluid outputs at all.
            return List.of();
        }
    }

    @Override
    public RecipePlan describe(RecipeHolder<?> holder, ServerLevel level, Map<Integer, Integer> choices) {
        try {
            var spec = specification(holder.value());
            var selected = select(spec.inputs(), choices, level);
            var fluids = selectFluids(spec.fluidInputs());
            // The reason starts as whatever `select` reported. The two checks below overwrite it
            // in order, so a recipe with neither inputs nor outputs ends with the no-outputs
            // message.
            var reason = selected.reason();
            if (selected.inputs().isEmpty() && fluids.isEmpty()) {
                reason = "This IE recipe has no fixed consumable inputs.";
            }
            if (spec.outputs().isEmpty() && spec.fluidOutputs().isEmpty()) {
                reason = "This IE recipe has no guaranteed outputs.";
            }
            // Inputs are laid out at most three wide, with the height from ceiling division. For
            // example, 5 inputs give width 3 and height (5+3-1)/3 = 2, 2 inputs give 2 by 1, and 0
            // inputs give 0 by 0, which avoids dividing by zero.
            var width = Math.min(3, selected.inputs().size());
            return new RecipePlan(holder.id(), RecipeKind.PROCESSING, spec.machine(),
                    holder.value().getToastSymbol(), width,
                    width == 0 ? 0 : (selected.inputs().size() + width - 1) / width, selected.inputs(),
                    consolidate(spec.outputs()), selected.alternatives(), reason, holder)
                    .withFluids(fluids, consolidateFluids(spec.fluidOutputs()))
                    .withProcessingNotes(spec.notes());
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            // This path is reached for unknown types, invalid counts or chances, fluid inputs with
            // no valid fluid, count overflow and reflection errors alike.
            return VanillaRecipeAdapter.unsupported(holder, level,
                    "This custom or dynamic IE recipe needs reviewed processing inputs and outputs.");
        }
    }

    private static Specification specification(Recipe<?> recipe) throws ReflectiveOperationException {
        // `String.valueOf` turns an unregistered type's null key into "null", which falls to the
        // default case.
        var type = String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()));
        var expected = switch (type) {
            case "immersiveengineering:alloy" -> "AlloyRecipe";
            case "immersiveengineering:blast_furnace" -> "BlastFurnaceRecipe";
            case "immersiveengineering:coke_oven" -> "CokeOvenRecipe";
            case "immersiveengineering:metal_press" -> "MetalPressRecipe";
            case "immersiveengineering:blueprint" -> "BlueprintCraftingRecipe";
            case "immersiveengineering:crusher" -> "CrusherRecipe";
            case "immersiveengineering:arc_furnace" -> "ArcFurnaceRecipe";
            case "immersiveengineering:sawmill" -> "SawmillRecipe";
            case "immersiveengineering:bottling_machine" -> "BottlingMachineRecipe";
            case "immersiveengineering:fermenter" -> "FermenterRecipe";
            case "immersiveengineering:squeezer" -> "SqueezerRecipe";
            case "immersiveengineering:mixer" -> "MixerRecipe";
            case "immersiveengineering:refinery" -> "RefineryRecipe";
            default -> "";
        };
        // The registered type and the exact runtime class name must both agree. A subclass, or
        // another class registered under an IE type, is rejected.
        if (expected.isEmpty() || !recipe.getClass().getName().equals(API + expected)) {
            throw new IllegalArgumentException("Unknown IE recipe semantics");
        }

        var inputs = new ArrayList<CountedIngredient>();
        var outputs = new ArrayList<ItemStack>();
        var fluidInputs = new ArrayList<SizedFluidIngredient>();
        var fluidOutputs = new ArrayList<FluidStack>();
        var notes = new ArrayList<String>();
        // The alloy, blast furnace and coke oven recipes are read from public fields. Every other
        // kind is read through its `getItemInputs`, `getItemOutputs`, `getFluidInputs` and
        // `getFluidOutputs` methods.
        var machine = switch (expected) {
            case "AlloyRecipe" -> {
                inputs.add(sized(field(recipe, "input0")));
                inputs.add(sized(field(recipe, "input1")));
                add(outputs, tagOutput(field(recipe, "output")));
                notes.add("Keep the alloy kiln supplied with fuel separately.");
                yield "IE Alloy Kiln";
            }
            case "BlastFurnaceRecipe" -> {
                inputs.add(sized(field(recipe, "input")));
                add(outputs, tagOutput(field(recipe, "output")));
                add(outputs, tagOutput(field(recipe, "slag")));
                notes.add("Keep the blast furnace supplied with its required fuel separately.");
                yield "IE Blast Furnace";
            }
            case "CokeOvenRecipe" -> {
                inputs.add(sized(field(recipe, "input")));
                add(outputs, tagOutput(field(recipe, "output")));
                // The creosote amount is read as any `Number`, and only a positive amount adds a
                // creosote fluid output.
                var creosote = ((Number) field(recipe, "creosoteOutput")).intValue();
                if (creosote > 0) {
                    fluidOutputs.add(new FluidStack(BuiltInRegistries.FLUID.get(
                            ResourceLocation.parse("immersiveengineering:creosote")), creosote));
                }
                yield "IE Coke Oven";
            }
            default -> {
                // A getter that returns null is treated as an empty list by `list`.
                for (var input : list(call(recipe, "getItemInputs"))) {
                    inputs.add(sized(input));
                }
                for (var output : list(call(recipe, "getItemOutputs"))) {
                    add(outputs, (ItemStack) output);
                }
                for (var fluid : list(call(recipe, "getFluidInputs"))) {
                    fluidInputs.add((SizedFluidIngredient) fluid);
                }
                for (var output : list(call(recipe, "getFluidOutputs"))) {
                    var fluid = (FluidStack) output;
                    // Empty fluid outputs are dropped, and the rest are copied so later merging
                    // never changes the recipe's own stacks.
                    if (!fluid.isEmpty()) {
                        fluidOutputs.add(fluid.copy());
                    }
                }
                var machineName = switch (expected) {
                    case "MetalPressRecipe" -> "IE Metal Press";
                    case "BlueprintCraftingRecipe" -> "IE Automated Workbench";
                    case "CrusherRecipe" -> "IE Crusher";
                    case "ArcFurnaceRecipe" -> "IE Arc Furnace";
                    case "SawmillRecipe" -> "IE Sawmill";
                    case "BottlingMachineRecipe" -> "IE Bottling Machine";
                    case "FermenterRecipe" -> "IE Fermenter";
                    case "SqueezerRecipe" -> "IE Squeezer";
                    case "MixerRecipe" -> "IE Mixer";
                    case "RefineryRecipe" -> "IE Refinery";
                    default -> throw new IllegalArgumentException("Unknown machine");
                };
                if (expected.equals("MetalPressRecipe")) {
                    // The mold is not consumed, so it only appears as a note. It is wrapped in a
                    // stack solely to get its display name.
                    var mold = new ItemStack((Item) field(recipe, "mold"));
                    notes.add("Install the retained mold in the metal press: " + mold.getHoverName().getString() + ".");
                }
                if (expected.equals("BlueprintCraftingRecipe")) {
                    notes.add("Install the " + field(recipe, "blueprintCategory")
                            + " blueprint in the automated workbench.");
                }
                // Because of short-circuiting, bonus outputs are only read for the crusher and arc
                // furnace. The note is added only when some chance-based bonus was dropped.
                if ((expected.equals("CrusherRecipe") || expected.equals("ArcFurnaceRecipe"))
                        && addGuaranteedBonuses(outputs, list(field(recipe, "secondaryOutputs")))) {
                    notes.add("Chance bonus outputs are omitted from this pattern; export them separately.");
                }
                if (expected.equals("ArcFurnaceRecipe")) {
                    add(outputs, tagOutput(field(recipe, "slag")));
                    notes.add("Keep graphite electrodes installed in the arc furnace and replace them when worn out.");
                }
                if (expected.equals("SawmillRecipe")) {
                    // Both fields are read through a `get()` method that returns a list of item
                    // stacks. Every entry is treated as a guaranteed output.
                    for (var output : list(call(field(recipe, "secondaryStripping"), "get"))) {
                        add(outputs, (ItemStack) output);
                    }
                    for (var output : list(call(field(recipe, "secondaryOutputs"), "get"))) {
                        add(outputs, (ItemStack) output);
                    }
                    notes.add("Install a sawblade and replace it when worn out. This pattern uses the final sawn output.");
                }
                // The catalyst only produces a note and is never added to the inputs, since it is
                // not consumed.
                if (expected.equals("RefineryRecipe")
                        && !((Ingredient) field(recipe, "catalyst")).isEmpty()) {
                    notes.add("Keep the recipe's catalyst installed in the refinery; it is retained, not consumed.");
                }
                yield machineName;
            }
        };
        // Notes are joined with single spaces, giving an empty string when none were added.
        return new Specification(machine, inputs, outputs, fluidInputs, fluidOutputs, String.join(" ", notes));
    }

    /**
     * Adds bonuses with a chance of 1 or more as outputs and reports whether any chance between 0
     * and 1 was left out. A chance of exactly 0 is skipped without setting the flag. For example,
     * chances 1.0, 0.5 and 0 add one stack and return true. A NaN, infinite or negative chance
     * throws, which makes the whole recipe unsupported.
     */
    private static boolean addGuaranteedBonuses(List<ItemStack> outputs, List<?> bonuses)
            throws ReflectiveOperationException {
        var omitted = false;
        for (var bonus : bonuses) {
            var chance = ((Number) call(bonus, "chance")).floatValue();
            if (!Float.isFinite(chance) || chance < 0) {
                throw new IllegalArgumentException("Invalid IE output chance");
            }
            if (chance >= 1) {
                add(outputs, tagOutput(call(bonus, "stack")));
            } else if (chance > 0) {
                omitted = true;
            }
        }
        return omitted;
    }

    /**
     * Reads the count and base ingredient of an IE sized ingredient. A count below 1 is rejected
     * so that later totals stay positive.
     */
    private static CountedIngredient sized(Object ingredient) throws ReflectiveOperationException {
        var count = ((Number) call(ingredient, "getCount")).intValue();
        if (count < 1) {
            throw new IllegalArgumentException("Invalid IE ingredient quantity");
        }
        return new CountedIngredient((Ingredient) call(ingredient, "getBaseIngredient"), count);
    }

    /**
     * Entries whose alternative lists map to equal `StackKey` lists share one slot, and their
     * counts are summed. For example, two inputs that each match only one item at count 1 become a
     * single slot of count 2. Slots are numbered in order of first appearance, and `choices` maps
     * a slot index to an alternative index.
     */
    private static Selection select(
            List<CountedIngredient> ingredients,
            Map<Integer, Integer> choices,
            ServerLevel level
    ) {
        var groups = new LinkedHashMap<List<StackKey>, Integer>();
        var alternatives = new ArrayList<List<ItemStack>>();
        var counts = new ArrayList<Integer>();
        for (var entry : ingredients) {
            var available = RecipeDiscoveryService.forLevel(level)
                    .ingredientAlternatives(entry.ingredient(), entry.count());
            var keys = available.stream().map(StackKey::new).toList();
            var slot = groups.get(keys);
            if (slot == null) {
                slot = alternatives.size();
                groups.put(keys, slot);
                alternatives.add(available);
                counts.add(0);
            }
            // `addExact` throws `ArithmeticException` on overflow, which `describe` catches as a
            // runtime failure.
            counts.set(slot, Math.addExact(counts.get(slot), entry.count()));
        }

        var selected = new ArrayList<ItemStack>();
        var counted = new ArrayList<List<ItemStack>>();
        var reason = "";
        for (var slot = 0; slot < alternatives.size(); slot++) {
            var required = counts.get(slot);
            var options = alternatives.get(slot).stream()
                    .map(stack -> stack.copyWithCount(required))
                    .toList();
            counted.add(options);
            // An empty stack holds the slot's place so that later slot indices still line up with
            // `choices`.
            if (options.isEmpty()) {
                reason = "An IE ingredient has no matching item in the loaded data packs.";
                selected.add(ItemStack.EMPTY);
                continue;
            }
            var choice = choices.getOrDefault(slot, 0);
            // A missing choice means 0. An out-of-range choice is reset to 0, and the reason notes
            // that the selection changed.
            if (choice < 0 || choice >= options.size()) {
                reason = "An IE ingredient selection is no longer available.";
                choice = 0;
            }
            selected.add(options.get(choice).copy());
        }
        return new Selection(selected, counted, reason);
    }

    /**
     * For each fluid ingredient, takes the first candidate that, at the required amount, is
     * non-empty and passes the ingredient's own test. If no candidate qualifies it throws, which
     * sends `describe` to its unsupported fallback. Equal fluids are merged at the end.
     */
    private static List<FluidStack> selectFluids(List<SizedFluidIngredient> ingredients) {
        var result = new ArrayList<FluidStack>();
        for (var ingredient : ingredients) {
            var selected = FluidStack.EMPTY;
            for (var candidate : ingredient.getFluids()) {
                var actual = candidate.copyWithAmount(ingredient.amount());
                if (!actual.isEmpty() && ingredient.test(actual)) {
                    selected = actual;
                    break;
                }
            }
            if (selected.isEmpty()) {
                throw new IllegalArgumentException("An IE fluid ingredient has no valid fluid");
            }
            result.add(selected);
        }
        return consolidateFluids(result);
    }

    /**
     * Merges item stacks with equal `StackKey`s, keeping first-seen order and skipping empty
     * stacks. For example, [2 A, 1 B, 3 A] becomes [5 A, 1 B] when both A stacks share a key. The
     * first stack of each key is copied before counts are added to it, so the caller's stacks stay
     * unchanged, and the result is immutable.
     */
    private static List<ItemStack> consolidate(List<ItemStack> stacks) {
        var result = new LinkedHashMap<StackKey, ItemStack>();
        for (var stack : stacks) {
            if (stack.isEmpty()) {
                continue;
            }
            var previous = result.get(new StackKey(stack));
            if (previous == null) {
                result.put(new StackKey(stack), stack.copy());
            } else {
                previous.setCount(Math.addExact(previous.getCount(), stack.getCount()));
            }
        }
        return List.copyOf(result.values());
    }

    /**
     * Uses a linear search to match same fluid and same components, which keeps first-seen order.
     * Amounts are summed with overflow checking, and an immutable list is returned.
     */
    private static List<FluidStack> consolidateFluids(List<FluidStack> stacks) {
        var result = new ArrayList<FluidStack>();
        for (var stack : stacks) {
            if (stack.isEmpty()) {
                continue;
            }
            var same = result.stream()
                    .filter(other -> FluidStack.isSameFluidSameComponents(stack, other))
                    .findFirst()
                    .orElse(null);
            if (same == null) {
                result.add(stack.copy());
            } else {
                same.setAmount(Math.addExact(same.getAmount(), stack.getAmount()));
            }
        }
        return List.copyOf(result);
    }

    /**
     * Skips empty stacks and stores a copy of each non-empty one.
     */
    private static void add(List<ItemStack> outputs, ItemStack stack) {
        if (!stack.isEmpty()) {
            outputs.add(stack.copy());
        }
    }

    /**
     * IE output wrappers expose their stack through `get()`. The result is copied so the recipe's
     * own stack is never shared.
     */
    private static ItemStack tagOutput(Object output) throws ReflectiveOperationException {
        return ((ItemStack) call(output, "get")).copy();
    }

    /**
     * Only public no-argument methods are found, and a missing name throws
     * `NoSuchMethodException`, which the public methods catch.
     */
    private static Object call(Object target, String method) throws ReflectiveOperationException {
        return target.getClass().getMethod(method).invoke(target);
    }

    /**
     * Only public fields are found, including inherited ones.
     */
    private static Object field(Object target, String name) throws ReflectiveOperationException {
        return target.getClass().getField(name).get(target);
    }

    /**
     * Null becomes an empty list, and any other non-list value fails with `ClassCastException`.
     */
    private static List<?> list(Object value) {
        return value == null ? List.of() : (List<?>) value;
    }

    /**
     * An ingredient paired with the total number of items it consumes.
     */
    private record CountedIngredient(Ingredient ingredient, int count) {
    }

    /**
     * Chosen stacks and the per-slot options, with matching slot indices, plus a reason that is
     * empty when nothing went wrong.
     */
    private record Selection(
            List<ItemStack> inputs,
            List<List<ItemStack>> alternatives,
            String reason
    ) {
    }

    /**
     * The machine-neutral result of reading one recipe. Outputs may still contain duplicates until
     * they are consolidated.
     */
    private record Specification(
            String machine,
            List<CountedIngredient> inputs,
            List<ItemStack> outputs,
            List<SizedFluidIngredient> fluidInputs,
            List<FluidStack> fluidOutputs,
            String notes
    ) {
    }
}
