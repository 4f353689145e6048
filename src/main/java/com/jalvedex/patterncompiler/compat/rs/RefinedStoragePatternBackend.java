/*
 * Connects the compiler to Refined Storage. It checks whether a RecipePlan can become a Refined
 * Storage pattern, encodes it as one of four pattern kinds, reads encoded patterns back into
 * PatternSignatures, and finds which plans a network already holds. Encoding only runs after
 * unsupportedReason returns an empty string. Each built stack is then resolved through the Refined
 * Storage API and checked with matches(Pattern, plan), so a stack is returned only if it decodes
 * to the planned recipe. That check compares outputs by signature, then matches the plan's inputs
 * to the pattern's ingredients by counting and assignment. The class holds no state, and every
 * helper is static.
 */
package com.jalvedex.patterncompiler.compat.rs;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.network.CompilerNetworkConnection;
import com.jalvedex.patterncompiler.network.NetworkSnapshot;
import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.PatternBackend;
import com.jalvedex.patterncompiler.pattern.PatternSignature;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.network.autocrafting.AutocraftingNetworkComponent;
import com.refinedmods.refinedstorage.api.resource.ResourceAmount;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.autocrafting.CraftingPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.ProcessingPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.SmithingTablePatternState;
import com.refinedmods.refinedstorage.common.autocrafting.StonecutterPatternState;
import com.refinedmods.refinedstorage.common.autocrafting.patterngrid.PatternGridBlockEntity;
import com.refinedmods.refinedstorage.common.autocrafting.patterngrid.PatternType;
import com.refinedmods.refinedstorage.common.content.DataComponents;
import com.refinedmods.refinedstorage.common.content.Items;
import com.refinedmods.refinedstorage.common.support.resource.FluidResource;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;
import com.refinedmods.refinedstorage.neoforge.support.resource.VariantUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;

public final class RefinedStoragePatternBackend implements PatternBackend {
    @Override
    public CompilerNetworkConnection createConnection(PatternCompilerBlockEntity entity) {
        return new RefinedStorageNetworkConnection(entity);
    }

    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Exposes the connection's node provider as the block capability, but only when the
        // compiler's current connection belongs to this backend; otherwise the lambda yields null.
        event.registerBlockEntity(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(),
                PatternCompiler.COMPILER_ENTITY.get(),
                (entity, ignored) -> entity.networkConnection() instanceof RefinedStorageNetworkConnection connection
                        ? connection.provider()
                        : null);
    }

    @Override
    public String id() {
        return "refinedstorage";
    }

    @Override
    public Component name() {
        return Component.literal("Refined Storage");
    }

    @Override
    public ItemStack blankPattern() {
        return new ItemStack(Items.INSTANCE.getPattern());
    }

    @Override
    public String unsupportedReason(RecipePlan plan) {
        // Runs first, so a non-processing plan that carries fluids gets this message rather than a
        // later shape or slot error.
        if (plan.kind() != RecipeKind.PROCESSING && (!plan.fluidInputs().isEmpty() || !plan.fluidOutputs().isEmpty())) {
            return "Fluid resources require a processing pattern.";
        }
        if (!plan.supported()) {
            // An empty reason from the plan falls back to a generic message, so callers never
            // mistake an unsupported plan for a supported one.
            return plan.unsupportedReason().isEmpty() ? "The recipe has no encodable output." : plan.unsupportedReason();
        }
        // allMatch is true on an empty list, so this also rejects plans whose input lists are
        // empty, not just plans filled with empty stacks.
        if (plan.inputs().stream().allMatch(ItemStack::isEmpty) && plan.fluidInputs().stream().allMatch(FluidStack::isEmpty)) {
            return "A pattern needs at least one input and output.";
        }
        if (plan.kind() == RecipeKind.PROCESSING) {
            var signature = plan.signature();
            // addResource rejects any amount above Integer.MAX_VALUE. An output total in the
            // signature that is larger than that could therefore never match a decoded pattern, so
            // the plan is refused here instead.
            if (signature.outputs().values().stream().anyMatch(amount -> amount > Integer.MAX_VALUE)
            || signature.fluidOutputs().values().stream().anyMatch(amount -> amount > Integer.MAX_VALUE)) {
                return "Combined amounts of the same output exceed the supported pattern quantity.";
            }
        }
        // Crafting needs a grid of 1 to 3 cells per side, stored row by row with exactly width ×
        // height entries, and every non-empty cell must hold exactly one item. For example, a 2 ×
        // 2 plan must list 4 stacks.
        if (plan.kind() == RecipeKind.CRAFTING
                && (plan.width() < 1
                || plan.width() > 3
                || plan.height() < 1
                || plan.height() > 3
                || plan.inputs().size() != plan.width() * plan.height()
                || plan.inputs().stream().anyMatch(stack -> !stack.isEmpty() && stack.getCount() != 1))) {
            return "Refined Storage crafting requires a valid 3 by 3 crafting grid.";
        }
        // Only checked when substitutions are on and the holder's recipe is a CraftingRecipe.
        // Other crafting plans skip this test.
        if (plan.kind() == RecipeKind.CRAFTING
                && plan.allowSubstitutions()
                && plan.holder() != null
                && plan.holder().value() instanceof CraftingRecipe recipe
                && !nativeFuzzyInputsCover(plan, recipe)) {
            return "Refined Storage cannot substitute these item states. Turn Subst off to encode the chosen ingredients exactly.";
        }
        // size() counts empty entries too, so the 81-slot limit applies to the raw item and fluid
        // lists added together.
        if (plan.kind() == RecipeKind.PROCESSING
                && (plan.inputs().size() + plan.fluidInputs().size() > 81
                || plan.outputs().size() + plan.fluidOutputs().size() > 81)) {
            return "Refined Storage processing supports at most 81 input and output slots.";
        }
        if (plan.kind() == RecipeKind.STONECUTTING && (plan.inputs().size() != 1 || plan.outputs().size() != 1)) {
            return "A stonecutting pattern needs one input and output.";
        }
        // encode reads these three inputs in order as template, base and addition.
        if (plan.kind() == RecipeKind.SMITHING && (plan.inputs().size() != 3 || plan.outputs().size() != 1)) {
            return "A smithing pattern needs template, base, addition, and one output.";
        }
        // An empty string means supported; encode and callers test for exactly that.
        return "";
    }

    /**
     * Tells whether each chosen grid item, and every listed alternative for its slot, is among the
     * item options of the recipe ingredient that the cell maps to. The grid is first trimmed, then
     * a mirror check runs for shaped recipes. Each occupied cell is then mapped to an ingredient
     * index, and any cell whose choice or alternatives fall outside that ingredient's items
     * returns false.
     */
    private static boolean nativeFuzzyInputsCover(RecipePlan plan, CraftingRecipe recipe) {
        // ofPositioned trims empty outer rows and columns. Its top() and left() offsets are kept
        // so each trimmed cell can be mapped back to the plan's untrimmed slot for alternatives.
        var positioned = CraftingInput.ofPositioned(plan.width(), plan.height(), plan.inputs());
        var input = positioned.input();
        var ingredients = recipe.getIngredients();
        var shapeless = recipe instanceof ShapelessRecipe;
        // Shapeless recipes never mirror; for shaped recipes the first occupied cell decides, via
        // nativeFuzzyMirror.
        var mirrored = !shapeless && nativeFuzzyMirror(ingredients, input);
        var used = new boolean[ingredients.size()];
        for (int index = 0; index < input.size(); index++) {
            var chosen = input.getItem(index);
            if (chosen.isEmpty()) {
                continue;
            }
            int row = index / input.width();
            int col = index % input.width();
            // Worked case: trimmed width 2, index 3 gives row 1, col 1, so the ingredient index is
            // 3 unmirrored or 2 mirrored (1 × 2 + (2 − 1 − 1)).
            int ingredientIndex = row * input.width() + (mirrored ? input.width() - 1 - col : col);
            // A shapeless item fills its own place if that ingredient is free and takes it, else the first free one that does.
            if (shapeless && (ingredientIndex >= ingredients.size()
                    || used[ingredientIndex] || !ingredients.get(ingredientIndex).test(chosen))) {
                for (int free = 0; free < ingredients.size(); free++) {
                    if (!used[free] && ingredients.get(free).test(chosen)) {
                        ingredientIndex = free;
                        break;
                    }
                }
            }
            // The index can still sit past the ingredient list when a shapeless search found no
            // free match, so it is marked used only when in range.
            if (ingredientIndex < used.length) used[ingredientIndex] = true;
            var nativeChoices = new HashSet<ItemResource>();
            if (ingredientIndex < ingredients.size()) {
                for (var stack : ingredients.get(ingredientIndex).getItems()) {
                    if (!stack.isEmpty()) {
                        nativeChoices.add(ItemResource.ofItemStack(stack));
                    }
                }
            } else {
                nativeChoices.add(ItemResource.ofItemStack(chosen));
            }
            if (!nativeChoices.contains(ItemResource.ofItemStack(chosen))) {
                return false;
            }
            // Maps back to the untrimmed plan slot with the unmirrored column. Example: plan width
            // 3, top 1, left 1, trimmed cell (0, 0) gives slot 4.
            int slot = (row + positioned.top()) * plan.width() + col + positioned.left();
            if (slot < plan.alternatives().size()) {
                for (var alternative : plan.alternatives().get(slot)) {
                    if (!alternative.isEmpty() && !nativeChoices.contains(ItemResource.ofItemStack(alternative))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Scans occupied cells in order. A cell that fits its own ingredient means not mirrored; a
     * cell that fits only its mirrored ingredient means mirrored. A cell fitting neither passes
     * the decision to the next one, and false is returned if none decides.
     */
    private static boolean nativeFuzzyMirror(List<Ingredient> ingredients, CraftingInput input) {
        for (int index = 0; index < input.size(); index++) {
            var stack = input.getItem(index);
            if (stack.isEmpty()) {
                continue;
            }
            if (index < ingredients.size() && ingredients.get(index).test(stack)) {
                return false;
            }
            // Reflects the column within its row. With width 3, index 0 maps to 2, index 5 maps to
            // 3, and the middle column maps to itself.
            int mirrored = (index / input.width()) * input.width() + (input.width() - 1 - index % input.width());
            if (mirrored < ingredients.size() && ingredients.get(mirrored).test(stack)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public ItemStack encode(RecipePlan plan, ServerLevel level) {
        var reason = unsupportedReason(plan);
        if (!reason.isEmpty()) {
            throw new IllegalArgumentException(reason);
        }
        var encoded = switch (plan.kind()) {
            case CRAFTING -> {
                var result = PatternGridBlockEntity.createPatternStack(PatternType.CRAFTING);
                // Copies each stack so the stored pattern state does not hold the plan's own stack
                // objects.
                var matrix = CraftingInput.ofPositioned(plan.width(), plan.height(),
                        plan.inputs().stream().map(ItemStack::copy).toList());
                result.set(DataComponents.INSTANCE.getCraftingPatternState(),
                        new CraftingPatternState(plan.allowSubstitutions(), matrix));
                yield result;
            }
            case PROCESSING -> {
                var result = PatternGridBlockEntity.createPatternStack(PatternType.PROCESSING);
                // amounts drops empty stacks, so processing ingredients are packed without gaps:
                // items first, then fluids. Each ingredient carries an empty alternatives list.
                var inputs = amounts(plan.inputs(), plan.fluidInputs()).stream()
                        .map(amount -> Optional.of(new ProcessingPatternState.ProcessingIngredient(amount, List.of())))
                        .toList();
                var outputs = processingOutputs(plan).stream().map(Optional::of).toList();
                result.set(DataComponents.INSTANCE.getProcessingPatternState(),
                        new ProcessingPatternState(inputs, outputs));
                yield result;
            }
            case STONECUTTING -> {
                var result = PatternGridBlockEntity.createPatternStack(PatternType.STONECUTTER);
                result.set(DataComponents.INSTANCE.getStonecutterPatternState(), new StonecutterPatternState(
                        ItemResource.ofItemStack(plan.inputs().getFirst()),
                        ItemResource.ofItemStack(plan.outputs().getFirst())));
                yield result;
            }
            case SMITHING -> {
                var result = PatternGridBlockEntity.createPatternStack(PatternType.SMITHING_TABLE);
                result.set(DataComponents.INSTANCE.getSmithingTablePatternState(), new SmithingTablePatternState(
                        ItemResource.ofItemStack(plan.inputs().get(0)),
                        ItemResource.ofItemStack(plan.inputs().get(1)),
                        ItemResource.ofItemStack(plan.inputs().get(2))));
                yield result;
            }
        };
        // Round-trips the new stack through Refined Storage's decoder. A pattern that decodes to
        // nothing, or to different outputs or inputs, is refused instead of returned.
        var decoded = RefinedStorageApi.INSTANCE.getPattern(encoded, level)
                .orElseThrow(() -> new IllegalArgumentException("Refined Storage could not resolve this recipe."));
        if (!matches(decoded, plan)) {
            throw new IllegalArgumentException("Refined Storage resolved a different recipe or result.");
        }
        return encoded;
    }

    @Override
    public NetworkSnapshot scan(ServerLevel level, BlockPos pos, Collection<RecipePlan> plans) {
        if (!level.isLoaded(pos)
                || !(level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity compiler)
                || !(compiler.networkConnection() instanceof RefinedStorageNetworkConnection connection)) {
            return NetworkSnapshot.disconnected();
        }
        var network = connection.network();
        if (network == null) {
            return NetworkSnapshot.disconnected();
        }
        var found = new HashSet<PatternSignature>();
        var crafting = network.getComponent(AutocraftingNetworkComponent.class);
        for (var plan : plans) {
            // Plans sharing a signature are checked only once, because one match already records
            // the signature.
            if (!plan.supported() || found.contains(plan.signature())) {
                continue;
            }
            // The primary fluid is used whenever the primary item output is empty, matching how
            // processingOutputs picks the primary.
            var output = plan.primaryOutput().isEmpty()
                    ? VariantUtil.ofFluidStack(plan.primaryFluidOutput())
                    : ItemResource.ofItemStack(plan.primaryOutput());
            for (var pattern : crafting.getPatternsByOutput(output)) {
                if (matches(pattern, plan)) {
                    found.add(plan.signature());
                    break;
                }
            }
        }
        return new NetworkSnapshot(true, Set.copyOf(found));
    }

    private static ResourceAmount amount(ItemStack stack) {
        return new ResourceAmount(ItemResource.ofItemStack(stack), stack.getCount());
    }

    /**
     * Keeps items before fluids and skips empty stacks. Processing slot order and the first-output
     * rule in withNativePrimary both depend on this order.
     */
    private static List<ResourceAmount> amounts(List<ItemStack> items, List<FluidStack> fluids) {
        var result = new ArrayList<ResourceAmount>();
        for (var item : items) {
            if (!item.isEmpty()) {
                result.add(amount(item));
            }
        }
        for (var fluid : fluids) {
            if (!fluid.isEmpty()) {
                result.add(new ResourceAmount(VariantUtil.ofFluidStack(fluid), fluid.getAmount()));
            }
        }
        return result;
    }

    /**
     * Moves the primary output to the front of the processing outputs, because withNativePrimary
     * reads the first decoded output as the primary. Example: outputs [A, B] with primary B become
     * [B, A]. It throws if the primary is not among the non-empty outputs.
     */
    private static List<ResourceAmount> processingOutputs(RecipePlan plan) {
        var outputs = amounts(plan.outputs(), plan.fluidOutputs());
        var primary = plan.primaryOutput().isEmpty()
                ? VariantUtil.ofFluidStack(plan.primaryFluidOutput())
                : ItemResource.ofItemStack(plan.primaryOutput());
        for (int index = 0; index < outputs.size(); index++) {
            if (outputs.get(index).resource().equals(primary)) {
                if (index > 0) {
                    outputs.addFirst(outputs.remove(index));
                }
                return outputs;
            }
        }
        throw new IllegalArgumentException("The requested primary output is missing from the recipe");
    }

    @Override
    public Optional<PatternSignature> signature(ItemStack encoded, ServerLevel level) {
        var state = encoded.get(DataComponents.INSTANCE.getPatternState());
        if (state == null) {
            return Optional.empty();
        }
        var decoded = RefinedStorageApi.INSTANCE.getPattern(encoded, level);
        if (decoded.isEmpty()) {
            return Optional.empty();
        }
        var kind = switch (state.type()) {
            case CRAFTING -> RecipeKind.CRAFTING;
            case PROCESSING -> RecipeKind.PROCESSING;
            case STONECUTTER -> RecipeKind.STONECUTTING;
            case SMITHING_TABLE -> RecipeKind.SMITHING;
        };
        var inputs = new ArrayList<ItemStack>();
        var outputs = new ArrayList<ItemStack>();
        var fluidInputs = new ArrayList<FluidStack>();
        var fluidOutputs = new ArrayList<FluidStack>();
        var substitutions = false;
        if (kind == RecipeKind.CRAFTING) {
            var crafting = encoded.get(DataComponents.INSTANCE.getCraftingPatternState());
            if (crafting == null) {
                return Optional.empty();
            }
            substitutions = crafting.fuzzyMode();
            // Crafting inputs come from the stored crafting grid rather than from the decoded
            // ingredients, and substitution is taken from the pattern's fuzzy mode. Every other
            // kind keeps substitutions false.
            inputs.addAll(crafting.input().input().items());
        } else {
            for (var ingredient : decoded.get().layout().ingredients()) {
                if (ingredient.inputs().size() != 1
                        || !addResource(ingredient.inputs().getFirst(), ingredient.amount(), inputs, fluidInputs)) {
                    return Optional.empty();
                }
            }
        }
        for (var output : decoded.get().layout().outputs()) {
            if (!addResource(output.resource(), output.amount(), outputs, fluidOutputs)) {
                return Optional.empty();
            }
        }
        var signature = PatternSignature.of(kind, inputs, outputs,
                fluidInputs, fluidOutputs, substitutions);
        return Optional.of(withNativePrimary(signature, decoded.get().layout().outputs()));
    }

    @Override
    public boolean matches(ItemStack encoded, RecipePlan plan, ServerLevel level) {
        var state = encoded.get(DataComponents.INSTANCE.getPatternState());
        if (state == null) {
            return false;
        }
        var encodedKind = switch (state.type()) {
            case CRAFTING -> RecipeKind.CRAFTING;
            case PROCESSING -> RecipeKind.PROCESSING;
            case STONECUTTER -> RecipeKind.STONECUTTING;
            case SMITHING_TABLE -> RecipeKind.SMITHING;
        };
        if (encodedKind != plan.kind()) {
            return false;
        }
        if (plan.kind() == RecipeKind.CRAFTING && plan.allowSubstitutions()) {
            var crafting = encoded.get(DataComponents.INSTANCE.getCraftingPatternState());
            if (crafting == null || !crafting.fuzzyMode()) {
                return false;
            }
        }
        return RefinedStorageApi.INSTANCE.getPattern(encoded, level)
                .filter(pattern -> matches(pattern, plan))
                .isPresent();
    }

    /**
     * Checks a decoded pattern against a plan in stages. First the pattern must be external
     * exactly when the plan is processing. Then the outputs must agree by signature, and crafting
     * alternatives must be covered when substitutions are on. Finally every ingredient must be
     * served from the plan's inputs, with all input units used exactly once.
     */
    private static boolean matches(Pattern pattern, RecipePlan plan) {
        boolean external = pattern.layout().type() == com.refinedmods.refinedstorage.api.autocrafting.PatternType.EXTERNAL;
        if (external != (plan.kind() == RecipeKind.PROCESSING)) {
            return false;
        }
        var outputs = new ArrayList<ItemStack>();
        var fluidOutputs = new ArrayList<FluidStack>();
        for (var output : pattern.layout().outputs()) {
            if (!addResource(output.resource(), output.amount(), outputs, fluidOutputs)) {
                return false;
            }
        }
        // Uses the plan's own inputs with the pattern's outputs, so equality with plan.signature()
        // tests outputs, kind, substitutions and primary, not inputs.
        var outputSignature = PatternSignature.of(plan.kind(), plan.inputs(), outputs,
                plan.fluidInputs(), fluidOutputs, plan.allowSubstitutions());
        if (!withNativePrimary(outputSignature, pattern.layout().outputs()).equals(plan.signature())) {
            return false;
        }
        if (plan.kind() == RecipeKind.CRAFTING
                && plan.allowSubstitutions()
                && !coversCraftingAlternatives(pattern, plan)) {
            return false;
        }
        var remaining = new LinkedHashMap<ResourceKey, Long>();
        for (var input : plan.inputs()) {
            if (!input.isEmpty()) {
                remaining.merge(ItemResource.ofItemStack(input), (long) input.getCount(), Long::sum);
            }
        }
        for (var input : plan.fluidInputs()) {
            if (!input.isEmpty()) {
                remaining.merge(VariantUtil.ofFluidStack(input), (long) input.getAmount(), Long::sum);
            }
        }
        var flexible = new ArrayList<Demand>();
        long demandTotal = 0;
        for (var ingredient : pattern.layout().ingredients()) {
            // Amounts outside 1 to Integer.MAX_VALUE cannot match a plan.
            if (ingredient.amount() <= 0 || ingredient.amount() > Integer.MAX_VALUE) {
                return false;
            }
            demandTotal += ingredient.amount();
            // Keeps only item or fluid options that the plan holds in at least the ingredient's
            // amount, with duplicates removed. An ingredient left with no option fails the match.
            var choices = ingredient.inputs().stream()
                    .filter(resource -> resource instanceof ItemResource || resource instanceof FluidResource)
                    .filter(resource -> remaining.getOrDefault(resource, 0L) >= ingredient.amount())
                    .distinct()
                    .toList();
            if (choices.isEmpty()) {
                return false;
            }
            flexible.add(new Demand(ingredient.amount(), choices));
        }
        long availableTotal = remaining.values().stream().mapToLong(Long::longValue).sum();
        // The totals must be equal so no planned input is left over. Example: a plan with 3 iron
        // against ingredients asking for 2 in total is rejected.
        if (demandTotal != availableTotal) {
            return false;
        }
        // Demands with a single option are charged first. This can still fail when several of them
        // share a resource: two demands for 2 iron against 3 iron leave 1, which is less than 2.
        for (var demand : flexible) {
            if (demand.choices().size() != 1) {
                continue;
            }
            var resource = demand.choices().getFirst();
            long available = remaining.getOrDefault(resource, 0L);
            if (available < demand.amount()) {
                return false;
            }
            remaining.put(resource, available - demand.amount());
        }
        flexible.removeIf(demand -> demand.choices().size() == 1);
        if (flexible.isEmpty()) {
            return true;
        }
        // When every remaining demand is one unit (81 at most), each leftover unit becomes its own
        // supply and demands are paired with supplies one to one.
        if (flexible.size() <= 81
                && flexible.stream().allMatch(demand -> demand.amount() == 1)) {
            // Unit demands: expand the remaining supply into single units and solve as a bipartite matching.
            var supplies = new ArrayList<ResourceKey>();
            for (var entry : remaining.entrySet()) {
                // A resource with more units left than there are demands cannot be fully used.
                // This also bounds how many units the expansion below creates.
                if (entry.getValue() > flexible.size()) {
                    return false;
                }
                for (long count = 0; count < entry.getValue(); count++) {
                    supplies.add(entry.getKey());
                }
            }
            if (supplies.size() != flexible.size()) {
                return false;
            }
            // owners[s] holds the index of the demand using supply unit s, or -1 while it is free.
            var owners = new int[supplies.size()];
            Arrays.fill(owners, -1);
            for (int demand = 0; demand < flexible.size(); demand++) {
                // Each demand gets a fresh visited array for its own augmenting-path search; one
                // demand that cannot be placed fails the whole match.
                if (!assignUnit(demand, flexible, supplies, owners, new boolean[supplies.size()])) {
                    return false;
                }
            }
            return true;
        }
        if (flexible.size() > 81) {
            return false;
        }
        // Trying demands with the fewest options first, and larger amounts before smaller ones,
        // makes dead ends appear early. The single-element array lets all recursive calls share
        // the 4096-step budget.
        flexible.sort(Comparator.comparingInt((Demand demand) -> demand.choices().size())
                .thenComparing(Comparator.comparingLong(Demand::amount).reversed()));
        return assignAmounts(0, flexible, remaining, new int[]{4096});
    }

    /**
     * For each occupied crafting slot, the required items are that slot's non-empty alternatives,
     * or the input itself when none are listed. Every slot must then own a distinct pattern
     * ingredient of amount 1 whose options include all of them. Slots with counts other than 1,
     * more than 9 slots, or a slot count different from the ingredient count fail immediately.
     */
    private static boolean coversCraftingAlternatives(Pattern pattern, RecipePlan plan) {
        var required = new ArrayList<List<ItemResource>>();
        for (int slot = 0; slot < plan.inputs().size(); slot++) {
            var input = plan.inputs().get(slot);
            if (input.isEmpty()) {
                continue;
            }
            if (input.getCount() != 1) {
                return false;
            }
            var source = slot < plan.alternatives().size() && !plan.alternatives().get(slot).isEmpty()
                    ? plan.alternatives().get(slot)
                    : List.of(input);
            required.add(source.stream()
                    .filter(stack -> !stack.isEmpty())
                    .map(ItemResource::ofItemStack)
                    .distinct()
                    .toList());
        }
        var supplied = pattern.layout().ingredients();
        if (required.size() > 9 || supplied.size() != required.size()) {
            return false;
        }
        var accepts = new boolean[required.size()][supplied.size()];
        for (int demand = 0; demand < required.size(); demand++) {
            for (int supply = 0; supply < supplied.size(); supply++) {
                var ingredient = supplied.get(supply);
                accepts[demand][supply] = ingredient.amount() == 1
                        && ingredient.inputs().containsAll(required.get(demand));
            }
        }
        var owners = new int[supplied.size()];
        Arrays.fill(owners, -1);
        for (int demand = 0; demand < required.size(); demand++) {
            if (!assignAlternativeSlot(demand, accepts, owners, new boolean[supplied.size()])) {
                return false;
            }
        }
        return true;
    }

    /**
     * Augmenting-path step: takes any acceptable supply that is free, or whose current owner can
     * be moved to another supply. visited stops a search from revisiting supplies and looping.
     */
    private static boolean assignAlternativeSlot(int demand, boolean[][] accepts, int[] owners, boolean[] visited) {
        for (int supply = 0; supply < owners.length; supply++) {
            if (!accepts[demand][supply] || visited[supply]) {
                continue;
            }
            visited[supply] = true;
            if (owners[supply] < 0 || assignAlternativeSlot(owners[supply], accepts, owners, visited)) {
                owners[supply] = demand;
                return true;
            }
        }
        return false;
    }

    /**
     * Same augmenting-path step as assignAlternativeSlot, with acceptance meaning the supply
     * unit's resource is among the demand's options.
     */
    private static boolean assignUnit(int demand, List<Demand> demands, List<ResourceKey> supplies, int[] owners, boolean[] visited) {
        for (int supply = 0; supply < supplies.size(); supply++) {
            if (visited[supply] || !demands.get(demand).choices().contains(supplies.get(supply))) {
                continue;
            }
            visited[supply] = true;
            if (owners[supply] < 0 || assignUnit(owners[supply], demands, supplies, owners, visited)) {
                owners[supply] = demand;
                return true;
            }
        }
        return false;
    }

    // Backtracking search with a shared step budget so pathological layouts give up instead of exploding.
    private static boolean assignAmounts(int index, List<Demand> demands,
                                         Map<ResourceKey, Long> remaining, int[] budget) {
        // Every call, including the one that reaches the end of the list, spends one step. Once
        // the count drops below zero the whole search reports no match.
        if (--budget[0] < 0) {
            return false;
        }
        if (index == demands.size()) {
            return true;
        }
        var demand = demands.get(index);
        for (var resource : demand.choices()) {
            long available = remaining.getOrDefault(resource, 0L);
            if (available < demand.amount()) {
                continue;
            }
            remaining.put(resource, available - demand.amount());
            boolean matched = assignAmounts(index + 1, demands, remaining, budget);
            // Restores the supply after each attempt, so a failed branch leaves remaining as it
            // was for the next option.
            remaining.put(resource, available);
            if (matched) {
                return true;
            }
            // Stops trying further options once a deeper call has used up the shared budget.
            if (budget[0] < 0) {
                return false;
            }
        }
        return false;
    }

    /**
     * Appends the resource as an item or fluid stack of the given amount. Amounts outside 1 to
     * Integer.MAX_VALUE and resources that are neither items nor fluids return false and add
     * nothing.
     */
    private static boolean addResource(ResourceKey resource, long amount,
                                       List<ItemStack> items, List<FluidStack> fluids) {
        if (amount <= 0 || amount > Integer.MAX_VALUE) {
            return false;
        }
        if (resource instanceof ItemResource item) {
            items.add(item.toItemStack(amount));
        } else if (resource instanceof FluidResource fluid) {
            fluids.add(VariantUtil.toFluidStack(fluid, amount));
        } else {
            return false;
        }
        return true;
    }

    /**
     * When the first decoded output is a fluid, rebuilds the signature with no item primary and a
     * fluid primary keyed at amount 1. Otherwise the signature is returned unchanged, which keeps
     * decoded patterns comparable with plans whose primary is fluid.
     */
    private static PatternSignature withNativePrimary(PatternSignature signature, List<ResourceAmount> outputs) {
        if (!outputs.isEmpty() && outputs.getFirst().resource() instanceof FluidResource fluid) {
            return new PatternSignature(signature.kind(), null, signature.inputs(),
                    signature.outputs(), signature.allowSubstitutions(),
                    new FluidKey(VariantUtil.toFluidStack(fluid, 1)), signature.fluidInputs(), signature.fluidOutputs());
        }
        return signature;
    }

    /**
     * One pattern ingredient's amount together with the resources the plan can supply for it in
     * full.
     */
    private record Demand(long amount, List<ResourceKey> choices) {}
}
