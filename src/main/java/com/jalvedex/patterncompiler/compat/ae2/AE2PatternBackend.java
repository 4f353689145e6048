/*
 * Maps the compiler's recipe plans onto Applied Energistics 2 patterns. It checks whether a plan
 * fits an AE2 crafting, stonecutting, smithing or processing pattern, encodes it, and decodes AE2
 * patterns back into PatternSignature values so they can be compared with plans. encode first runs
 * unsupportedReason, then decodes its own result and keeps it only if the decoded signature equals
 * the plan's. scan asks the grid's crafting service for the patterns behind each plan's primary
 * output and records which signatures the network already holds. A pattern matches a plan when its
 * signature equals the plan's, when it equals the plan's once the substitution flag is cleared, or
 * when it is a substitutable crafting pattern that the plan's items can fill, found by bipartite
 * matching and confirmed against the vanilla recipe.
 */
package com.jalvedex.patterncompiler.compat.ae2;

import appeng.api.AECapabilities;
import appeng.api.crafting.IPatternDetails;
import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.ids.AEComponents;
import appeng.api.networking.IGridNode;
import appeng.api.networking.crafting.ICraftingService;
import appeng.api.stacks.AEFluidKey;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.core.definitions.AEItems;
import appeng.crafting.pattern.AECraftingPattern;
import appeng.crafting.pattern.AEProcessingPattern;
import appeng.crafting.pattern.AESmithingTablePattern;
import appeng.crafting.pattern.AEStonecuttingPattern;
import appeng.crafting.pattern.EncodedCraftingPattern;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.network.CompilerNetworkConnection;
import com.jalvedex.patterncompiler.network.NetworkSnapshot;
import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.PatternBackend;
import com.jalvedex.patterncompiler.pattern.PatternSignature;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.item.crafting.StonecutterRecipe;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Declares no fields, so every method works only from its arguments and the given level.
 */
public final class AE2PatternBackend implements PatternBackend {
    @Override
    public CompilerNetworkConnection createConnection(PatternCompilerBlockEntity entity) {
        return new AE2CompilerNetworkConnection(entity);
    }

    @Override
    public void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The provider returns the connection only when the entity's connection is the AE2 kind; a
        // null result gives AE2 no grid node host for compilers built on another backend.
        event.registerBlockEntity(AECapabilities.IN_WORLD_GRID_NODE_HOST, PatternCompiler.COMPILER_ENTITY.get(), (entity, context) ->
                entity.networkConnection() instanceof AE2CompilerNetworkConnection connection ? connection : null);
    }

    @Override
    public String id() {
        return "ae2";
    }

    @Override
    public Component name() {
        return Component.literal("Applied Energistics 2");
    }

    @Override
    public ItemStack blankPattern() {
        return AEItems.BLANK_PATTERN.stack();
    }

    @Override
    public boolean supportsSubstitutions(RecipeKind kind) {
        // encodeProcessingPattern below takes no substitution argument, so only the other three
        // kinds report support.
        return kind != RecipeKind.PROCESSING;
    }

    @Override
    public String unsupportedReason(RecipePlan plan) {
        // Only processing patterns carry fluids here, so any other kind with a fluid input or
        // output is refused before the general checks.
        if (plan.kind() != RecipeKind.PROCESSING
                && (!plan.fluidInputs().isEmpty() || !plan.fluidOutputs().isEmpty())) {
            return "Fluid resources require a processing pattern.";
        }
        if (!plan.supported()) {
            // A blank reason would read as supported to encode, so an unsupported plan without its
            // own message gets a default one.
            return plan.unsupportedReason().isEmpty()
                    ? "The recipe has no encodable output." : plan.unsupportedReason();
        }
        // allMatch is true on an empty stream, so a plan with no input entries at all is refused
        // here as well.
        if (plan.inputs().stream().allMatch(ItemStack::isEmpty)
                && plan.fluidInputs().stream().allMatch(FluidStack::isEmpty)) {
            return "The recipe has no encodable inputs.";
        }
        if (plan.kind() == RecipeKind.PROCESSING) {
            var signature = plan.signature();
            // Amounts over the int range are refused because toResources rejects them on decode,
            // so such a pattern could never round-trip. For example, two entries of the same
            // output at 2,000,000,000 each combine to 4,000,000,000.
            if (signature.outputs().values().stream().anyMatch(amount -> amount > Integer.MAX_VALUE)
                    || signature.fluidOutputs().values().stream().anyMatch(amount -> amount > Integer.MAX_VALUE)) {
                return "Combined amounts of the same output exceed the supported pattern quantity.";
            }
        }

        return switch (plan.kind()) {
            // Inputs are row-major with exactly width times height entries; a 2 by 3 recipe
            // therefore needs 6 inputs, and either side above 3 is refused.
            case CRAFTING -> plan.holder() == null
                    || !(plan.holder().value() instanceof CraftingRecipe)
                    || plan.width() < 1 || plan.height() < 1
                    || plan.width() > 3 || plan.height() > 3
                    || plan.inputs().size() != plan.width() * plan.height()
                    ? "AE2 crafting patterns require a valid recipe that fits a 3 by 3 grid." : "";
            // Unlike the other cases, the true branch here is the empty string, so all conditions
            // must hold for the recipe to be accepted.
            case STONECUTTING -> plan.holder() != null
                    && plan.holder().value() instanceof StonecutterRecipe
                    && plan.inputs().size() == 1 && !plan.inputs().getFirst().isEmpty()
                    ? "" : "AE2 stonecutting patterns require a stonecutter recipe.";
            case SMITHING -> plan.holder() == null
                    || !(plan.holder().value() instanceof SmithingRecipe)
                    || plan.inputs().size() != 3
                    || plan.inputs().stream().anyMatch(ItemStack::isEmpty)
                    ? "AE2 smithing patterns require a template, base and addition." : "";
            // Sizes are counted before empty stacks are filtered out, so empty entries count
            // toward the 81 input and 27 output limits.
            case PROCESSING -> plan.inputs().size() + plan.fluidInputs().size() > 9 * 9
                    || plan.outputs().size() + plan.fluidOutputs().size() > 3 * 9
                    ? "The recipe exceeds AE2 processing pattern capacity." : "";
        };
    }

    @Override
    public ItemStack encode(RecipePlan plan, ServerLevel level) {
        // Running the same checks as unsupportedReason lets the switch below index inputs and cast
        // holders without further guards.
        String reason = unsupportedReason(plan);
        if (!reason.isEmpty()) {
            throw new IllegalArgumentException(reason);
        }
        var encoded = switch (plan.kind()) {
            case CRAFTING -> {
                // The AE2 grid is a fixed 3 by 3, and smaller recipes sit in its top-left corner.
                // In a 2 by 2 recipe, input 3 (x=1, y=1) moves from y*2+x=3 to slot y*3+x=4.
                ItemStack[] grid = new ItemStack[9];
                Arrays.fill(grid, ItemStack.EMPTY);
                for (int y = 0; y < plan.height(); y++) {
                    for (int x = 0; x < plan.width(); x++) {
                        grid[y * 3 + x] = plan.inputs().get(y * plan.width() + x).copy();
                    }
                }
                // The inputs and output are copied so the pattern never shares ItemStack instances
                // with the plan.
                yield PatternDetailsHelper.encodeCraftingPattern(plan.holder(), grid,
                        plan.primaryOutput().copy(), plan.allowSubstitutions(), false);
            }
            case STONECUTTING -> PatternDetailsHelper.encodeStonecuttingPattern(plan.holder(),
                    AEItemKey.of(plan.inputs().getFirst()), AEItemKey.of(plan.primaryOutput()),
                    plan.allowSubstitutions());
            case SMITHING -> PatternDetailsHelper.encodeSmithingTablePattern(plan.holder(),
                    AEItemKey.of(plan.inputs().get(0)), AEItemKey.of(plan.inputs().get(1)),
                    AEItemKey.of(plan.inputs().get(2)),
                    AEItemKey.of(plan.primaryOutput()), plan.allowSubstitutions());
            // processingOutputs moves the primary output to the front so the decoded pattern
            // treats it as the first output.
            case PROCESSING -> PatternDetailsHelper.encodeProcessingPattern(
                    toGenericStacks(plan.inputs(), plan.fluidInputs()),
                    processingOutputs(plan));
        };
        // Decoding the stack it just built catches any difference between what the plan describes
        // and what AE2 will actually read from the pattern.
        var decoded = PatternDetailsHelper.decodePattern(encoded, level);
        if (decoded == null || !plan.signature().equals(signature(decoded))) {
            throw new IllegalArgumentException(
                    "AE2 could not encode this recipe without changing its inputs or outputs."
            );
        }
        return encoded;
    }

    @Override
    public NetworkSnapshot scan(ServerLevel level, BlockPos pos, Collection<RecipePlan> plans) {
        // The network counts as disconnected if the block is not a compiler, uses another
        // backend's connection, or is not yet active.
        if (!(level.getBlockEntity(pos) instanceof PatternCompilerBlockEntity entity)
                || !(entity.networkConnection() instanceof AE2CompilerNetworkConnection connection)
                || !connection.isActive()) {
            return NetworkSnapshot.disconnected();
        }

        IGridNode node = connection.getGridNode(null);
        // The set removes duplicate keys, so each output is queried once even when several plans
        // share a primary output.
        Set<AEKey> outputs = new HashSet<>();
        for (RecipePlan plan : plans) {
            AEKey key = primaryOutput(plan);
            if (key != null) outputs.add(key);
        }

        Set<PatternSignature> found = new HashSet<>();
        ICraftingService crafting = node.getGrid().getCraftingService();
        for (AEKey output : outputs) {
            for (IPatternDetails details : crafting.getCraftingFor(output)) {
                PatternSignature signature = signature(details);
                // Every pattern found adds its own signature, and a plan whose signature differs
                // but which passes the looser match rules adds the plan's signature too.
                if (signature != null) found.add(signature);
                for (RecipePlan plan : plans) {
                    if (output.equals(primaryOutput(plan)) && matches(details, plan, level)) {
                        found.add(plan.signature());
                    }
                }
            }
        }
        // Set.copyOf returns an unmodifiable copy, so the snapshot cannot change after it is
        // handed out.
        return new NetworkSnapshot(true, Set.copyOf(found));
    }

    @Override
    public Optional<PatternSignature> signature(ItemStack encoded, ServerLevel level) {
        var details = PatternDetailsHelper.decodePattern(encoded, level);
        // Pattern types that signature does not recognise, or that hold amounts it cannot convert,
        // give an empty Optional.
        return details == null ? Optional.empty() : Optional.ofNullable(signature(details));
    }

    @Override
    public boolean matches(ItemStack encoded, RecipePlan plan, ServerLevel level) {
        var details = PatternDetailsHelper.decodePattern(encoded, level);
        return details != null && matches(details, plan, level);
    }

    private static boolean matches(
            IPatternDetails decoded,
            RecipePlan plan,
            ServerLevel level
    ) {
        PatternSignature actual = signature(decoded);
        // The second rule works in one direction only. A plan without substitutions accepts a
        // pattern that allows them once the flag is cleared, but a plan that needs substitutions
        // does not accept a pattern without them.
        return plan.signature().equals(actual)
                || (!plan.allowSubstitutions()
                && actual != null && actual.allowSubstitutions()
                && plan.signature().equals(actual.withAllowSubstitutions(false)))
                || matchesSubstitutedCrafting(decoded, plan, level);
    }

    /**
     * Empty stacks are dropped, so positions are lost; this is used only for processing lists,
     * which do not depend on positions.
     */
    private static List<GenericStack> toGenericStacks(List<ItemStack> stacks) {
        return stacks.stream()
                .filter(stack -> !stack.isEmpty())
                .map(GenericStack::fromItemStack)
                .toList();
    }

    private static List<GenericStack> toGenericStacks(
            List<ItemStack> items,
            List<FluidStack> fluids
    ) {
        // The result is copied into an ArrayList because Stream.toList is unmodifiable and
        // processingOutputs reorders it in place. Items come before fluids.
        var result = new ArrayList<>(toGenericStacks(items));
        for (FluidStack fluid : fluids) {
            if (!fluid.isEmpty()) {
                result.add(new GenericStack(AEFluidKey.of(fluid), fluid.getAmount()));
            }
        }
        return result;
    }

    private static AEKey primaryOutput(RecipePlan plan) {
        // An empty item output means the plan's primary output is a fluid.
        return plan.primaryOutput().isEmpty()
                ? AEFluidKey.of(plan.primaryFluidOutput())
                : AEItemKey.of(plan.primaryOutput());
    }

    /**
     * Example: outputs [slag, ingot] with ingot as primary are reordered to [ingot, slag]; a
     * primary already at index 0 is left in place.
     */
    private static List<GenericStack> processingOutputs(RecipePlan plan) {
        var outputs = toGenericStacks(plan.outputs(), plan.fluidOutputs());
        AEKey primary = primaryOutput(plan);
        for (int index = 0; index < outputs.size(); index++) {
            if (outputs.get(index).what().equals(primary)) {
                if (index > 0) outputs.addFirst(outputs.remove(index));
                return outputs;
            }
        }
        // Reached when the primary key is not among the non-empty item and fluid outputs.
        throw new IllegalArgumentException("The requested primary output is missing from the recipe");
    }

    /**
     * Pairs decoded item and fluid stacks; signature and toResources use null instead of an
     * instance when a stack cannot be converted.
     */
    private record Resources(List<ItemStack> items, List<FluidStack> fluids) {
    }

    private static boolean matchesSubstitutedCrafting(
            IPatternDetails details,
            RecipePlan plan,
            ServerLevel level
    ) {
        // Only a substitutable AE2 crafting pattern can match this way, and only for a crafting
        // plan backed by a CraftingRecipe that can be evaluated later.
        if (!(details instanceof AECraftingPattern crafting)
                || !crafting.canSubstitute()
                || plan.kind() != RecipeKind.CRAFTING
                || plan.holder() == null
                || !(plan.holder().value() instanceof CraftingRecipe recipe)) {
            return false;
        }

        EncodedCraftingPattern encoded = crafting.getDefinition().get(AEComponents.ENCODED_CRAFTING_PATTERN);
        // The recipe id must match, so a pattern for a different recipe with the same output is
        // never accepted this way.
        if (encoded == null || !encoded.recipeId().equals(plan.id())) return false;

        // Outputs must all be items. Rebuilding the signature from the plan's inputs and the
        // pattern's outputs makes the equality test compare outputs only, while inputs are checked
        // below through the recipe.
        List<ItemStack> outputs = toItemStacks(crafting.getOutputs());
        if (outputs == null
                || !PatternSignature.of(
                        RecipeKind.CRAFTING,
                        plan.inputs(),
                        outputs,
                        plan.allowSubstitutions()).equals(plan.signature())) {
            return false;
        }
        var slots = new ArrayList<Integer>();
        // Records which grid slots the pattern fills; each must ask for exactly one item, since a
        // crafting grid holds one per slot.
        for (int slot = 0; slot < crafting.getSparseInputs().size(); slot++) {
            var input = crafting.getSparseInputs().get(slot);
            if (input == null) continue;
            if (input.amount() != 1 || !(input.what() instanceof AEItemKey)) return false;
            slots.add(slot);
        }

        var supplied = new ArrayList<AEItemKey>();
        // The plan's non-empty inputs must each be a single item, and more than 9 cannot fit the
        // grid.
        for (ItemStack input : plan.inputs()) {
            if (input.isEmpty()) continue;
            if (input.getCount() != 1 || supplied.size() >= 9) return false;
            supplied.add(AEItemKey.of(input));
        }
        // Equal counts are needed for a perfect matching between pattern slots and supplied items.
        if (slots.size() != supplied.size()) return false;

        // accepts[d][s] is whether pattern slot d, with substitutions, takes supplied item s.
        var accepts = new boolean[slots.size()][supplied.size()];
        for (int demand = 0; demand < slots.size(); demand++) {
            for (int supply = 0; supply < supplied.size(); supply++) {
                accepts[demand][supply] =
                        crafting.isItemValid(slots.get(demand), supplied.get(supply), level);
            }
        }

        // owners[s] is the index into slots that has taken supplied item s, with -1 meaning free.
        // Each slot starts its search with a fresh visited array.
        var owners = new int[supplied.size()];
        Arrays.fill(owners, -1);
        for (int demand = 0; demand < slots.size(); demand++) {
            if (!assignInput(demand, accepts, owners, new boolean[supplied.size()])) return false;
        }

        // Because the counts are equal and every slot found a distinct item, every supplied item
        // has an owner, and each lands on the grid slot it was matched to.
        var grid = new ArrayList<>(Collections.nCopies(9, ItemStack.EMPTY));
        for (int supply = 0; supply < supplied.size(); supply++) {
            grid.set(slots.get(owners[supply]), supplied.get(supply).toStack());
        }

        // As a final check, the vanilla recipe must accept this arrangement and assemble exactly
        // the plan's primary output, compared by item, count and components.
        var input = CraftingInput.ofPositioned(3, 3, grid).input();
        return recipe.matches(input, level)
                && ItemStack.matches(
                        recipe.assemble(input, level.registryAccess()),
                        plan.primaryOutput());
    }

    // Finds an augmenting path so that every pattern slot gets a distinct supplied item it accepts.
    private static boolean assignInput(
            int demand,
            boolean[][] accepts,
            int[] owners,
            boolean[] visited
    ) {
        for (int supply = 0; supply < owners.length; supply++) {
            if (!accepts[demand][supply] || visited[supply]) continue;
            visited[supply] = true;
            // A taken item can be reclaimed if its current owner can move to another item; visited
            // stops one search from revisiting an item. Example: slot 0 accepts A or B and slot 1
            // accepts only A. Slot 0 takes A, then slot 1 reaches A, moves slot 0 to B, and takes
            // A.
            if (owners[supply] < 0 || assignInput(owners[supply], accepts, owners, visited)) {
                owners[supply] = demand;
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null for unknown pattern types and for stacks that toResources cannot convert.
     */
    private static PatternSignature signature(IPatternDetails pattern) {
        RecipeKind kind;
        List<GenericStack> inputs;

        if (pattern instanceof AECraftingPattern crafting) {
            kind = RecipeKind.CRAFTING;
            inputs = crafting.getSparseInputs();
        } else if (pattern instanceof AEStonecuttingPattern stonecutting) {
            kind = RecipeKind.STONECUTTING;
            // Stonecutting and smithing patterns expose bare keys, so each input is counted as one
            // item.
            inputs = List.of(new GenericStack(stonecutting.getInput(), 1));
        } else if (pattern instanceof AESmithingTablePattern smithing) {
            kind = RecipeKind.SMITHING;
            inputs = List.of(
                    new GenericStack(smithing.getTemplate(), 1),
                    new GenericStack(smithing.getBase(), 1),
                    new GenericStack(smithing.getAddition(), 1)
            );
        } else if (pattern instanceof AEProcessingPattern processing) {
            kind = RecipeKind.PROCESSING;
            inputs = processing.getSparseInputs();
        } else {
            return null;
        }

        Resources decodedInputs = toResources(inputs);
        Resources decodedOutputs = toResources(pattern.getOutputs());
        boolean substitutions =
                (pattern instanceof AECraftingPattern crafting && crafting.canSubstitute())
                        || (pattern instanceof AEStonecuttingPattern stonecutting && stonecutting.canSubstitute())
                        || (pattern instanceof AESmithingTablePattern smithing && smithing.canSubstitute());
        if (decodedInputs == null || decodedOutputs == null) return null;

        var signature = PatternSignature.of(kind, decodedInputs.items(), decodedOutputs.items(),
                decodedInputs.fluids(), decodedOutputs.fluids(), substitutions);
        // The first non-null output is treated as the primary; when it is a fluid, the signature
        // is rebuilt with that fluid as its primary key.
        GenericStack primary = pattern.getOutputs().stream()
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (primary != null && primary.what() instanceof AEFluidKey fluid) {
            return new PatternSignature(kind, null, signature.inputs(), signature.outputs(),
                    substitutions, new FluidKey(fluid.toStack(1)),
                    signature.fluidInputs(), signature.fluidOutputs());
        }
        return signature;
    }

    private static Resources toResources(List<GenericStack> stacks) {
        var items = new ArrayList<ItemStack>();
        var fluids = new ArrayList<FluidStack>();
        for (var stack : stacks) {
            if (stack == null) continue;
            // Amounts outside 1 to Integer.MAX_VALUE are rejected because the int cast would
            // overflow; 3,000,000,000 gives null rather than a negative count.
            if (stack.amount() <= 0 || stack.amount() > Integer.MAX_VALUE) return null;
            if (stack.what() instanceof AEItemKey item) {
                items.add(item.toStack((int) stack.amount()));
            } else if (stack.what() instanceof AEFluidKey fluid) {
                fluids.add(fluid.toStack((int) stack.amount()));
            } else {
                // Keys that are neither items nor fluids make the whole conversion fail.
                return null;
            }
        }
        return new Resources(items, fluids);
    }

    /**
     * Works like toResources but accepts only item keys, returning null as soon as a fluid or
     * other key appears.
     */
    private static List<ItemStack> toItemStacks(List<GenericStack> stacks) {
        var result = new ArrayList<ItemStack>();
        for (var stack : stacks) {
            if (stack == null) continue;
            if (!(stack.what() instanceof AEItemKey item)
                    || stack.amount() <= 0
                    || stack.amount() > Integer.MAX_VALUE) {
                return null;
            }
            result.add(item.toStack((int) stack.amount()));
        }
        return result;
    }
}
