/*
 * Turns Create recipes into pattern plans by reading Create's classes only through reflection; no
 * Create type is imported, and class identity is checked by comparing fully qualified name
 * strings. supports accepts a recipe whose class chain contains one of three Create base classes.
 * describe then sends mechanical crafting, sequenced assembly and plain processing recipes to
 * separate builders. Each builder turns ingredients into a Selection and outputs into consolidated
 * stacks, then calls plan to produce a RecipePlan whose reason string stays empty unless a problem
 * was found. Reflective, runtime and linkage failures are caught at the public entry points and
 * become an unsupported plan, the default item discovery or an empty fluid list.
 */
package com.jalvedex.patterncompiler.compat.create;

import com.jalvedex.patterncompiler.pattern.StackKey;
import com.jalvedex.patterncompiler.recipe.RecipeDiscoveryService;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.jalvedex.patterncompiler.recipe.adapters.RecipeAdapter;
import com.jalvedex.patterncompiler.recipe.adapters.VanillaRecipeAdapter;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapedRecipe;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.fluids.crafting.SizedFluidIngredient;

public final class CreateRecipeAdapter implements RecipeAdapter {
    /**
     * Names are compared as strings against the recipe's class chain and never loaded here. If a
     * class is renamed or moved, it just stops matching.
     */
    private static final String PROCESSING = "com.simibubi.create.content.processing.recipe.ProcessingRecipe";
    private static final String ASSEMBLY = "com.simibubi.create.content.processing.sequenced.SequencedAssemblyRecipe";
    private static final String MECHANICAL = "com.simibubi.create.content.kinetics.crafter.MechanicalCraftingRecipe";
    private static final String APPLICATION = "com.simibubi.create.content.kinetics.deployer.ItemApplicationRecipe";
    private static final String BASIN = "com.simibubi.create.content.processing.basin.BasinRecipe";

    @Override
    public boolean supports(RecipeHolder<?> holder) {
        // inherits walks superclasses only, so a name that belongs to an implemented interface is
        // never matched.
        return inherits(holder.value(), PROCESSING)
                || inherits(holder.value(), ASSEMBLY)
                || inherits(holder.value(), MECHANICAL);
    }

    @Override
    public List<ItemStack> discoverOutputs(
            RecipeHolder<?> holder,
            ServerLevel level
    ) {
        try {
            // Mechanical crafting uses the interface's default discovery. Other recipes report
            // only the guaranteed stacks from outputs, so chance results are left out.
            if (inherits(holder.value(), MECHANICAL))
                return RecipeAdapter.super.discoverOutputs(holder, level);
            return outputs(holder.value()).stacks();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return RecipeAdapter.super.discoverOutputs(holder, level);
        }
    }

    @Override
    public List<FluidStack> discoverFluidOutputs(
            RecipeHolder<?> holder,
            ServerLevel level
    ) {
        try {
            // Fluid results are read only from recipes that pass the exact type-and-class check.
            // Sequenced assembly and mechanical crafting report none.
            return knownProcessing(holder.value())
                    ? fluidResults(holder.value())
                    : List.of();
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return List.of();
        }
    }

    @Override
    public RecipePlan describe(
            RecipeHolder<?> holder,
            ServerLevel level,
            Map<Integer, Integer> choices
    ) {
        try {
            // A mechanical recipe that is not a ShapedRecipe falls through to knownProcessing,
            // which never matches it, so it ends up unsupported.
            if (inherits(holder.value(), MECHANICAL) && holder.value() instanceof ShapedRecipe shaped)
                return mechanical(holder, shaped, level, choices);
            var recipe = holder.value();
            if (inherits(recipe, ASSEMBLY))
                return assembly(holder, level, choices);
            // Subclasses or custom types from other code fail here, because knownProcessing needs
            // both the registered type and the exact class name to agree.
            if (!knownProcessing(recipe))
                return VanillaRecipeAdapter.unsupported(
                        holder,
                        level,
                        "This custom Create recipe needs reviewed processing inputs and outputs."
                );
            // If the type has no registry key, String.valueOf yields "null", which matches none of
            // the type comparisons below.
            var type = String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()));
            if (type.equals("create:item_application")) {
                // The static method is invoked with a null receiver. A missing method or a
                // non-Boolean result throws and is handled by the catch at the end.
                var shouldIgnore = Class.forName("com.simibubi.create.AllRecipeTypes")
                        .getMethod("shouldIgnoreInAutomation", RecipeHolder.class)
                        .invoke(null, holder);
                if ((Boolean) shouldIgnore) {
                    return VanillaRecipeAdapter.unsupported(
                            holder,
                            level,
                            "Create marks this recipe as manual-only or excluded "
                                    + "from automation; it cannot use a deployer pattern."
                    );
                }
            }
            var ingredients = new ArrayList<>(recipe.getIngredients());
            var notes = new ArrayList<String>();
            var tool = tool(recipe, ingredients, level);
            // A retained tool is only reported for application recipes with at least two
            // ingredients. That guarantees index 1 exists, and removing it keeps the held tool out
            // of the consumed inputs.
            if (tool.retained()) {
                notes.add(tool.note());
                ingredients.remove(1);
            }
            // choices is keyed by group index in the Selection, not by the recipe's ingredient
            // position.
            var selection = select(ingredients, choices, level);
            var outputs = outputs(recipe);
            var result = new ArrayList<>(outputs.stacks());
            // selectFluids throws if any fluid ingredient has no matching fluid, which turns the
            // whole recipe unsupported through the catch below.
            var fluidInputs = selectFluids(fluidIngredients(recipe), 1);
            var fluidOutputs = fluidResults(recipe);
            var machine = machine(type);
            var label = machine.label();
            // The tool problem outranks the selection problem. The checks further down only fill
            // reason while it is still empty, so the first problem found wins.
            var reason = tool.reason().isEmpty() ? selection.reason() : tool.reason();
            if (outputs.hasChance())
                notes.add("Chance bonus outputs are omitted from this pattern; export them separately.");
            // This runs for every known processing recipe, so a class without getRequiredHeat
            // makes the whole recipe unsupported. An enum name such as X_Y is appended to the
            // label as "(x y)".
            var heat = String.valueOf(call(recipe, "getRequiredHeat"));
            if (!heat.equals("NONE"))
                label = label + " (" + heat.toLowerCase(Locale.ROOT).replace('_', ' ') + ")";
            // For basin recipes, each ingredient position contributes the crafting remainder of
            // its chosen item. Two positions holding the same container yield two remainders,
            // which plan merges into one stack of two.
            if (inherits(recipe, BASIN))
                for (var input : selection.original()) {
                    var remainder = input.getCraftingRemainingItem();
                    if (!remainder.isEmpty())
                        result.add(remainder);
                }
            if (type.equals("create:sandpaper_polishing"))
                notes.add("Supply and replace sandpaper in the polishing setup.");
            // If chosen items, fluids and reason are all empty, the plan would otherwise look
            // usable while consuming nothing.
            if (selection.inputs().isEmpty() && fluidInputs.isEmpty() && reason.isEmpty())
                reason = "This Create recipe has no consumable inputs.";
            // Results can be empty here while fluid outputs exist. A fluid-only recipe therefore
            // stays usable.
            if (result.isEmpty() && fluidOutputs.isEmpty() && reason.isEmpty())
                reason = "This Create recipe only has chance outputs; "
                        + "no exact output can be promised.";
            // Notes are joined with single spaces. With no notes, an empty string is passed.
            return plan(
                    holder,
                    label,
                    machine.icon(),
                    selection,
                    result,
                    reason
            ).withFluids(fluidInputs, fluidOutputs)
                    .withProcessingNotes(String.join(" ", notes));
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            return VanillaRecipeAdapter.unsupported(
                    holder,
                    level,
                    "This Create version does not expose the recipe data needed for safe pattern encoding."
            );
        }
    }

    /**
     * Builds one plan for the whole sequenced line. The base item is consumed once, and each
     * step's extra items and fluids are multiplied by the loop count. For example, 3 loops with a
     * deploying step that adds one plank asks for 3 planks.
     */
    private static RecipePlan assembly(
            RecipeHolder<?> holder,
            ServerLevel level,
            Map<Integer, Integer> choices
    ) throws ReflectiveOperationException {
        var recipe = holder.value();
        // This is an exact class-name check, so any subclass of the assembly recipe is rejected
        // even though supports accepted it.
        if (!recipe.getClass().getName().equals(ASSEMBLY)) {
            return VanillaRecipeAdapter.unsupported(
                    holder,
                    level,
                    "This custom Create sequence needs reviewed processing "
                            + "inputs and outputs."
            );
        }
        var loops = ((Number) call(recipe, "getLoops")).intValue();
        if (loops < 1) {
            return VanillaRecipeAdapter.unsupported(holder, level, "This Create sequence has no valid loops.");
        }
        var ingredients = new ArrayList<CountedIngredient>();
        ingredients.add(new CountedIngredient((Ingredient) call(recipe, "getIngredient"), 1));
        var fluidInputs = new ArrayList<FluidStack>();
        var notes = new ArrayList<String>();
        notes.add("Configure the complete Create assembly line for "
                + loops + " loop(s), including intermediate item routing.");
        var reason = "";
        var sequence = (List<?>) call(recipe, "getSequence");
        // An empty sequence records a reason but still builds the selection and outputs, so the
        // plan shows what data exists.
        if (sequence.isEmpty())
            reason = "This Create sequence has no processing steps.";
        for (var step : sequence) {
            var operation = (Recipe<?>) call(step, "getRecipe");
            var type = String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(operation.getType()));
            // A step is accepted only if it passes the exact processing check and is one of four
            // types. The first other step stops the scan, and its reason survives, because the
            // later selection reason only fills an empty reason.
            if (!knownProcessing(operation) || (
                    !type.equals("create:deploying")
                            && !type.equals("create:filling")
                            && !type.equals("create:pressing")
                            && !type.equals("create:cutting")
            )) {
                reason = "This Create sequence contains a custom step that needs "
                        + "reviewed processing inputs and outputs.";
                break;
            }
            var assemblyStep = call(step, "getAsAssemblyRecipe");
            var extras = new ArrayList<Ingredient>();
            // The assembly step fills the passed list with the items it adds per loop.
            assemblyStep.getClass().getMethod("addAssemblyIngredients", List.class)
                    .invoke(assemblyStep, extras);
            // tool sees the step's full ingredient list, where index 1 is the held item. A later
            // step's non-empty tool reason replaces an earlier one.
            var tool = tool(operation, operation.getIngredients(), level);
            if (!tool.reason().isEmpty())
                reason = tool.reason();
            // When the tool is retained, none of this step's extra items are counted, only the
            // note is kept.
            if (tool.retained())
                notes.add(tool.note());
            else
                for (var ingredient : extras)
                    ingredients.add(new CountedIngredient(ingredient, loops));
            var fluidExtras = new ArrayList<SizedFluidIngredient>();
            assemblyStep.getClass().getMethod("addAssemblyFluidIngredients", List.class)
                    .invoke(assemblyStep, fluidExtras);
            // Each fluid amount is scaled by loops, so 250 per step over 4 loops becomes 1000.
            fluidInputs.addAll(selectFluids(fluidExtras, loops));
        }
        // Identical alternative sets merge in selectCounted, so an item added by several steps
        // becomes one input with the summed count.
        var selection = selectCounted(
                ingredients,
                choices,
                level
        );
        if (reason.isEmpty())
            reason = selection.reason();
        var outputs = outputs(recipe);
        // A chance-based result pool replaces any earlier reason, because outputs has already
        // cleared the stacks in that case.
        if (outputs.hasChance())
            reason = "Create sequenced assembly has chance-based alternative "
                    + "results; no exact output can be promised.";
        if (outputs.stacks().isEmpty() && reason.isEmpty())
            reason = "This Create sequence has no guaranteed output.";
        return plan(
                holder,
                "Create Sequenced Assembly",
                icon("precision_mechanism"),
                selection,
                outputs.stacks(),
                reason
        ).withFluids(consolidateFluids(fluidInputs), List.of())
                .withProcessingNotes(String.join(" ", notes));
    }

    /**
     * Rebuilds the grid exactly as Create's crafters would see it, then validates the chosen items
     * against the recipe and records the assembled result plus crafting remainders as outputs.
     */
    private static RecipePlan mechanical(
            RecipeHolder<?> holder,
            ShapedRecipe recipe,
            ServerLevel level,
            Map<Integer, Integer> choices
    ) throws ReflectiveOperationException {
        var selection = select(recipe.getIngredients(), choices, level);
        var input = mechanicalInput(
                recipe.getWidth(),
                recipe.getHeight(),
                selection.original(),
                level.registryAccess()
        );
        var reason = selection.reason();
        // An alternative chosen by the player may not satisfy the recipe. In that case a reason is
        // set, but the plan is still built.
        if (!recipe.matches(input, level))
            reason = "The selected ingredients do not match this mechanical crafting recipe.";
        var output = recipe.assemble(input, level.registryAccess());
        // ItemStack.matches compares item, count and components. Any difference from the
        // advertised result marks the recipe as depending on its inputs.
        if (!ItemStack.matches(output, recipe.getResultItem(level.registryAccess())))
            reason = "This mechanical crafting recipe has an input-dependent result.";
        var outputs = new ArrayList<ItemStack>();
        if (!output.isEmpty()) outputs.add(output);
        for (var remainder : recipe.getRemainingItems(input))
            if (!remainder.isEmpty()) outputs.add(remainder);
        if (outputs.isEmpty() && reason.isEmpty())
            reason = "This mechanical crafting recipe has no item output.";
        return plan(
                holder,
                "Create Mechanical Crafters",
                icon("mechanical_crafter"),
                selection,
                outputs,
                reason
        );
    }

    // Builds Create's crafter grid input by feeding a serialized grid through its own reader.
    private static CraftingInput mechanicalInput(
            int width,
            int height,
            List<ItemStack> ingredients,
            HolderLookup.Provider registries
    ) throws ReflectiveOperationException {
        var entries = new ListTag();
        // Slots are laid out row by row from the top, with y counted upward. With width 3 and
        // height 2, slot 0 maps to x 0, y 1 and slot 4 maps to x 1, y 0.
        for (int slot = 0; slot < ingredients.size(); slot++) {
            var entry = new CompoundTag();
            entry.putInt("x", slot % width);
            entry.putInt("y", height - 1 - (slot / width));
            entry.put("item", ingredients.get(slot).saveOptional(registries));
            entries.add(entry);
        }
        var grid = new CompoundTag();
        grid.put("Grid", entries);
        // The dollar sign addresses the nested GroupedItems class by its binary name. read
        // receives the grid under the "Grid" key written above.
        var groupedClass = Class.forName("com.simibubi.create.content.kinetics.crafter.RecipeGridHandler$GroupedItems");
        var grouped = groupedClass.getMethod(
                "read",
                CompoundTag.class,
                HolderLookup.Provider.class
        ).invoke(null, grid, registries);
        // Stats are computed on the grouped grid before it is wrapped into Create's crafting
        // input.
        groupedClass.getMethod("calcStats").invoke(grouped);
        var inputClass = Class.forName("com.simibubi.create.content.kinetics.crafter.MechanicalCraftingInput");
        return (CraftingInput) inputClass.getMethod("of", groupedClass).invoke(null, grouped);
    }

    private static RecipePlan plan(
            RecipeHolder<?> holder,
            String machine,
            ItemStack icon,
            Selection selection,
            List<ItemStack> outputs,
            String reason
    ) {
        // Inputs are laid out in at most three columns, with rows rounded up. For example, 7
        // inputs give 3 by 3, 2 give 2 by 1, and 0 give 0 by 0.
        var width = Math.min(3, selection.inputs().size());
        return new RecipePlan(
                holder.id(),
                RecipeKind.PROCESSING,
                machine,
                icon,
                width,
                width == 0 ? 0 : (selection.inputs().size() + width - 1) / width,
                selection.inputs(),
                consolidate(outputs),
                selection.alternatives(),
                reason,
                holder
        );
    }

    private static Selection select(
            List<Ingredient> ingredients,
            Map<Integer, Integer> choices,
            ServerLevel level
    ) {
        // Each plain ingredient counts once. Repeated identical ingredients are summed in
        // selectCounted.
        return selectCounted(ingredients.stream()
                .map(ingredient -> new CountedIngredient(ingredient, 1))
                .toList(), choices, level);
    }

    /**
     * Groups ingredients whose ordered set of distinct alternatives is identical and sums their
     * counts. Ingredients [iron, iron, empty, gold] become group 0 with count 2 and group 1 with
     * count 1. The original positions map to [0, 0, -1, 1].
     */
    private static Selection selectCounted(
            List<CountedIngredient> ingredients,
            Map<Integer, Integer> choices,
            ServerLevel level
    ) {
        // Keys are ordered lists, so the same items listed in a different order form separate
        // groups. All ingredients that resolve to nothing share the group with the empty key.
        var groups = new LinkedHashMap<List<StackKey>, Integer>();
        var alternatives = new ArrayList<List<ItemStack>>();
        var quantities = new ArrayList<Integer>();
        var originalGroups = new ArrayList<Integer>();
        var reason = "";
        for (var entry : ingredients) {
            var ingredient = entry.ingredient();
            if (ingredient.isEmpty()) {
                // Empty ingredients keep their position in original as an empty stack but create
                // no group.
                originalGroups.add(-1);
                continue;
            }
            var unique = new LinkedHashMap<StackKey, ItemStack>();
            RecipeDiscoveryService.forLevel(level).ingredientAlternatives(ingredient, 1)
                    .forEach(stack -> unique.putIfAbsent(new StackKey(stack), stack));
            var key = List.copyOf(unique.keySet());
            var group = groups.get(key);
            if (group == null) {
                group = alternatives.size();
                groups.put(key, group);
                alternatives.add(List.copyOf(unique.values()));
                quantities.add(0);
            }
            // addExact throws ArithmeticException on overflow, which describe's catch turns into
            // an unsupported plan.
            quantities.set(group, Math.addExact(quantities.get(group), entry.count()));
            originalGroups.add(group);
        }
        var inputs = new ArrayList<ItemStack>();
        var countedAlternatives = new ArrayList<List<ItemStack>>();
        for (int slot = 0; slot < alternatives.size(); slot++) {
            var count = quantities.get(slot);
            var available = alternatives.get(slot).stream()
                    .map(stack -> stack.copyWithCount(count))
                    .toList();
            countedAlternatives.add(available);
            if (available.isEmpty()) {
                inputs.add(ItemStack.EMPTY);
                // A later problem in this loop overwrites an earlier one, so the last group's
                // problem is the one reported.
                reason = "A Create ingredient has no matching item in the loaded data packs.";
                continue;
            }
            var choice = choices.getOrDefault(slot, 0);
            // A stored choice that is out of range after data changes falls back to the first
            // alternative and records why.
            if (choice < 0 || choice >= available.size()) {
                choice = 0;
                reason = "A Create ingredient selection is no longer available.";
            }
            inputs.add(available.get(choice).copy());
        }
        // original lists one stack of count 1 per ingredient position, taken from that position's
        // chosen alternative. Mechanical grid building and basin remainders rely on this.
        var original = originalGroups.stream()
                .map(group -> group < 0
                        ? ItemStack.EMPTY
                        : inputs.get(group).copyWithCount(1))
                .toList();
        return new Selection(inputs, countedAlternatives, original, reason);
    }

    /**
     * Splits results into guaranteed stacks and a flag saying that chance results exist. A
     * negative, NaN or infinite chance throws instead of being guessed at.
     */
    private static Outputs outputs(
            Recipe<?> recipe
    ) throws ReflectiveOperationException {
        // Sequenced assembly exposes its pool as a public field, while processing recipes expose
        // rollable results through a getter.
        var values = inherits(recipe, ASSEMBLY)
                ? (List<?>) recipe.getClass().getField("resultPool").get(recipe)
                : (List<?>) call(recipe, "getRollableResults");
        var stacks = new ArrayList<ItemStack>();
        var hasChance = false;
        var assembly = inherits(recipe, ASSEMBLY);
        for (var output : values) {
            var stack = (ItemStack) call(output, "getStack");
            var probability = ((Number) call(output, "getChance")).floatValue();
            if (!Float.isFinite(probability) || probability < 0)
                throw new IllegalArgumentException("Invalid Create output chance");
            // For assembly, zero-weight entries are skipped. The first non-empty stack is kept,
            // and an empty or differing entry raises the flag. Pool [A, A] yields [A]; pool [A, B]
            // is flagged and then cleared.
            if (assembly) {
                if (probability == 0) continue;
                if (stack.isEmpty()) {
                    hasChance = true;
                } else if (stacks.isEmpty()) {
                    stacks.add(stack.copy());
                } else if (!ItemStack.matches(stacks.getFirst(), stack)) {
                    hasChance = true;
                }
            } else if (probability >= 1 && !stack.isEmpty()) {
                stacks.add(stack.copy());
            } else if (probability > 0) {
                hasChance = true;
            }
        }
        if (assembly && hasChance) stacks.clear();
        return new Outputs(stacks, hasChance);
    }

    /**
     * Accepts a recipe only when its registered type and its exact class name both match the same
     * row of the table. Unknown types map to an empty suffix and fail.
     */
    private static boolean knownProcessing(
            Recipe<?> recipe
    ) {
        var type = String.valueOf(BuiltInRegistries.RECIPE_TYPE.getKey(recipe.getType()));
        var suffix = switch (type) {
            case "create:crushing" -> "kinetics.crusher.CrushingRecipe";
            case "create:milling" -> "kinetics.millstone.MillingRecipe";
            case "create:pressing" -> "kinetics.press.PressingRecipe";
            case "create:mixing" -> "kinetics.mixer.MixingRecipe";
            case "create:compacting" -> "kinetics.mixer.CompactingRecipe";
            case "create:cutting" -> "kinetics.saw.CuttingRecipe";
            case "create:splashing" -> "kinetics.fan.processing.SplashingRecipe";
            case "create:haunting" -> "kinetics.fan.processing.HauntingRecipe";
            case "create:sandpaper_polishing" -> "equipment.sandPaper.SandPaperPolishingRecipe";
            case "create:deploying" -> "kinetics.deployer.DeployerApplicationRecipe";
            case "create:item_application" -> "kinetics.deployer.ManualApplicationRecipe";
            case "create:filling" -> "fluids.transfer.FillingRecipe";
            case "create:emptying" -> "fluids.transfer.EmptyingRecipe";
            default -> "";
        };
        return !suffix.isEmpty() && recipe.getClass().getName().equals("com.simibubi.create.content." + suffix);
    }

    /**
     * Decides how the held item at index 1 of an application recipe is handled. Any
     * non-application recipe, or one with fewer than two ingredients, gets an empty Tool.
     */
    private static Tool tool(
            Recipe<?> recipe,
            List<Ingredient> ingredients,
            ServerLevel level
    ) throws ReflectiveOperationException {
        if (inherits(recipe, APPLICATION) && ingredients.size() >= 2) {
            var held = RecipeDiscoveryService.forLevel(level).ingredientAlternatives(ingredients.get(1), 1);
            if (held.isEmpty())
                return new Tool(false, "", "The held Create ingredient has no matching item.");
            var retained = (Boolean) call(recipe, "shouldKeepHeldItem");
            // A positive max damage marks a damageable item. If every alternative is damageable,
            // the held item is treated as a tool even when the recipe does not keep it.
            var allTools = held.stream().allMatch(stack -> stack.getMaxDamage() > 0);
            var anyTools = held.stream().anyMatch(stack -> stack.getMaxDamage() > 0);
            if (retained || allTools)
                return new Tool(
                        true,
                        "Supply the retained tool or catalyst in the deployer: "
                                + held.getFirst().getHoverName().getString()
                                + ". Replace it when worn out.",
                        ""
                );
            if (anyTools)
                return new Tool(
                        false,
                        "",
                        "The held ingredient mixes consumed items and retained tools; review this processing recipe."
                );
            // Held items that leave a crafting remainder, such as containers, are reported rather
            // than counted as consumed.
            if (held.stream().anyMatch(stack -> !stack.getCraftingRemainingItem().isEmpty()))
                return new Tool(
                        false,
                        "",
                        "Create held-item containers remain in the deployer and need separately reviewed handling."
                );
        }
        return new Tool(false, "", "");
    }

    @SuppressWarnings("unchecked")
    private static List<SizedFluidIngredient> fluidIngredients(
            Recipe<?> recipe
    ) throws ReflectiveOperationException {
        // The unchecked cast is not verified per element. A wrong element type fails only where
        // the list is used, inside the callers' catch.
        return (List<SizedFluidIngredient>) call(recipe, "getFluidIngredients");
    }

    @SuppressWarnings("unchecked")
    private static List<FluidStack> fluidResults(
            Recipe<?> recipe
    ) throws ReflectiveOperationException {
        return consolidateFluids((List<FluidStack>) call(recipe, "getFluidResults"));
    }

    /**
     * For each ingredient, picks the first non-empty candidate the ingredient accepts at its own
     * amount, then scales that amount by the multiplier with multiplyExact.
     */
    private static List<FluidStack> selectFluids(
            List<SizedFluidIngredient> ingredients,
            int multiplier
    ) {
        var result = new ArrayList<FluidStack>();
        for (var ingredient : ingredients) {
            var selected = FluidStack.EMPTY;
            for (var candidate : ingredient.getFluids()) {
                if (candidate.isEmpty()) continue;
                if (ingredient.test(candidate.copyWithAmount(ingredient.amount()))) {
                    selected = candidate.copyWithAmount(Math.multiplyExact(
                            ingredient.amount(),
                            multiplier
                    ));
                    break;
                }
            }
            if (selected.isEmpty())
                throw new IllegalArgumentException(
                        "A fluid ingredient has no valid matching fluid"
                );
            result.add(selected);
        }
        return consolidateFluids(result);
    }

    /**
     * Merges fluids that have the same fluid and the same components by summing amounts, keeping
     * first-appearance order. The stacks are copies, so the caller's stacks are not changed.
     */
    private static List<FluidStack> consolidateFluids(
            List<FluidStack> stacks
    ) {
        var result = new ArrayList<FluidStack>();
        for (var stack : stacks) {
            if (stack.isEmpty()) continue;
            var same = result.stream()
                    .filter(other -> FluidStack.isSameFluidSameComponents(stack, other))
                    .findFirst()
                    .orElse(null);
            if (same == null) result.add(stack.copy());
            else same.setAmount(Math.addExact(same.getAmount(), stack.getAmount()));
        }
        return List.copyOf(result);
    }

    private static List<ItemStack> consolidate(
            List<ItemStack> stacks
    ) {
        // A StackKey-keyed map merges equal stacks in insertion order. The summed count can exceed
        // a normal stack size.
        var result = new LinkedHashMap<StackKey, ItemStack>();
        for (var stack : stacks) {
            if (stack.isEmpty()) continue;
            var key = new StackKey(stack);
            var previous = result.get(key);
            if (previous == null)
                result.put(key, stack.copy());
            else
                previous.setCount(Math.addExact(previous.getCount(), stack.getCount()));
        }
        return List.copyOf(result.values());
    }

    private static Machine machine(
            String type
    ) {
        // Unknown types get a generic label and an empty icon rather than failing.
        return switch (type) {
            case "create:crushing" -> new Machine("Create Crushing Wheels", icon("crushing_wheel"));
            case "create:milling" -> new Machine("Create Millstone", icon("millstone"));
            case "create:pressing" -> new Machine("Create Mechanical Press", icon("mechanical_press"));
            case "create:mixing" -> new Machine("Create Mechanical Mixer", icon("mechanical_mixer"));
            case "create:compacting" -> new Machine("Create Basin and Press", icon("basin"));
            case "create:cutting" -> new Machine("Create Mechanical Saw", icon("mechanical_saw"));
            case "create:splashing" -> new Machine("Create Fan Washing", icon("encased_fan"));
            case "create:haunting" -> new Machine("Create Fan Haunting", icon("encased_fan"));
            case "create:sandpaper_polishing" -> new Machine("Create Polishing (sandpaper supplied)", icon("sand_paper"));
            case "create:deploying" -> new Machine("Create Deployer", icon("deployer"));
            case "create:item_application" -> new Machine("Create Deployer (item application)", icon("deployer"));
            case "create:filling" -> new Machine("Create Spout", icon("spout"));
            case "create:emptying" -> new Machine("Create Item Drain", icon("item_drain"));
            case "create:sequenced_assembly" -> new Machine("Create Sequenced Assembly", icon("precision_mechanism"));
            default -> new Machine("Create Processing", ItemStack.EMPTY);
        };
    }

    private static ItemStack icon(
            String path
    ) {
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("create", path)));
    }

    private static Object call(
            Object target,
            String name
    ) throws ReflectiveOperationException {
        // getMethod finds only public methods, including inherited ones, and only with no
        // parameters.
        return target.getClass().getMethod(name).invoke(target);
    }

    private static boolean inherits(
            Object object,
            String name
    ) {
        // The walk stops after Object, whose superclass is null.
        for (var type = object.getClass(); type != null; type = type.getSuperclass())
            if (type.getName().equals(name))
                return true;
        return false;
    }

    /**
     * inputs and alternatives are indexed by group, while original is indexed by ingredient
     * position. reason stays empty when every group resolved to a valid choice.
     */
    private record Selection(
            List<ItemStack> inputs,
            List<List<ItemStack>> alternatives,
            List<ItemStack> original,
            String reason
    ) {
    }

    /**
     * count is how many of the ingredient the plan consumes in total. Sequenced extras use the
     * loop count here.
     */
    private record CountedIngredient(
            Ingredient ingredient,
            int count
    ) {
    }

    private record Outputs(
            List<ItemStack> stacks,
            boolean hasChance
    ) {
    }

    private record Machine(
            String label,
            ItemStack icon
    ) {
    }

    /**
     * When retained is true, note is set and reason is empty. A non-empty reason describes a held
     * item that cannot be planned.
     */
    private record Tool(
            boolean retained,
            String note,
            String reason
    ) {
    }
}
