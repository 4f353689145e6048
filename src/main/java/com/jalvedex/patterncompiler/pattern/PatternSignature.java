/*
 * Describes a recipe task as amount maps of item and fluid keys plus a primary output, so two
 * signatures are equal when kind, resources, totals, primary and substitution flag all agree. The
 * factory methods turn stack lists into those maps, skipping empty stacks and summing duplicate
 * keys, and choose the primary output. The shorter constructors and overloads fill in no fluids,
 * no substitutions and no preferred primary.
 */
package com.jalvedex.patterncompiler.pattern;

import com.jalvedex.patterncompiler.recipe.RecipeKind;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

/** Exact task shape used to decide whether an encoded pattern can still prove a recipe. */
public record PatternSignature(
        RecipeKind kind,
        StackKey primaryOutput,
        Map<StackKey, Long> inputs,
        Map<StackKey, Long> outputs,
        boolean allowSubstitutions,
        FluidKey primaryFluidOutput,
        Map<FluidKey, Long> fluidInputs,
        Map<FluidKey, Long> fluidOutputs
) {
    public PatternSignature {
        // The maps are copied into immutable maps so equality and hashing cannot change after
        // construction; Map.copyOf also rejects null keys and values.
        inputs = Map.copyOf(inputs);
        outputs = Map.copyOf(outputs);
        fluidInputs = Map.copyOf(fluidInputs);
        fluidOutputs = Map.copyOf(fluidOutputs);
        // Processing recipes never keep substitutions, whatever the caller passes.
        allowSubstitutions = allowSubstitutions && kind != RecipeKind.PROCESSING;
    }

    public PatternSignature(
            final RecipeKind kind,
            final StackKey primaryOutput,
            final Map<StackKey, Long> inputs,
            final Map<StackKey, Long> outputs
    ) {
        this(kind, primaryOutput, inputs, outputs, false);
    }

    public PatternSignature(
            final RecipeKind kind,
            final StackKey primaryOutput,
            final Map<StackKey, Long> inputs,
            final Map<StackKey, Long> outputs,
            final boolean allowSubstitutions
    ) {
        // Item-only signature: no primary fluid and empty fluid maps.
        this(
                kind,
                primaryOutput,
                inputs,
                outputs,
                allowSubstitutions,
                null,
                Map.of(),
                Map.of()
        );
    }

    public static PatternSignature of(
            final RecipeKind kind,
            final List<ItemStack> inputs,
            final List<ItemStack> outputs
    ) {
        return of(kind, inputs, outputs, false);
    }

    public static PatternSignature of(
            final RecipeKind kind,
            final List<ItemStack> inputs,
            final List<ItemStack> outputs,
            final boolean allowSubstitutions
    ) {
        return of(kind, inputs, outputs, List.of(), List.of(), allowSubstitutions);
    }

    public static PatternSignature of(
            final RecipeKind kind,
            final List<ItemStack> inputs,
            final List<ItemStack> outputs,
            final List<FluidStack> fluidInputs,
            final List<FluidStack> fluidOutputs,
            final boolean allowSubstitutions
    ) {
        return of(
                kind,
                inputs,
                outputs,
                fluidInputs,
                fluidOutputs,
                allowSubstitutions,
                null
        );
    }

    public static PatternSignature of(
            final RecipeKind kind,
            final List<ItemStack> inputs,
            final List<ItemStack> outputs,
            final List<FluidStack> fluidInputs,
            final List<FluidStack> fluidOutputs,
            final boolean allowSubstitutions,
            final ResourceKey preferredPrimaryOutput
    ) {
        // The default primary is the first non-empty item output, and a fluid output is only
        // considered when there is no item output, so item and fluid primaries are never both set.
        StackKey item = outputs.stream()
                .filter(stack -> !stack.isEmpty())
                .findFirst()
                .map(StackKey::new)
                .orElse(null);
        FluidKey fluid = item == null
                ? fluidOutputs.stream()
                .filter(stack -> !stack.isEmpty())
                .findFirst()
                .map(FluidKey::new)
                .orElse(null)
                : null;
        Map<StackKey, Long> itemAmounts = amounts(outputs);
        Map<FluidKey, Long> fluidAmounts = fluidAmounts(fluidOutputs);
        // A preferred primary replaces the default only when the matching output amount map
        // contains it. For example, with outputs of 4 plates and 2 nuggets and a preferred nugget
        // key, the primary becomes the nugget. A preferred key that is absent from the outputs, or
        // of any other key kind, throws.
        if (preferredPrimaryOutput instanceof StackKey selectedItem
                && itemAmounts.containsKey(selectedItem)) {
            item = selectedItem;
            fluid = null;
        } else if (preferredPrimaryOutput instanceof FluidKey selectedFluid
                && fluidAmounts.containsKey(selectedFluid)) {
            item = null;
            fluid = selectedFluid;
        } else if (preferredPrimaryOutput != null) {
            throw new IllegalArgumentException(
                    "The primary resource is not an exact output");
        }
        return new PatternSignature(
                kind,
                item,
                amounts(inputs),
                itemAmounts,
                allowSubstitutions,
                fluid,
                fluidAmounts(fluidInputs),
                fluidAmounts
        );
    }

    /**
     * Goes through the canonical constructor, so a processing kind still forces the flag to false.
     */
    public PatternSignature withAllowSubstitutions(final boolean allowed) {
        return new PatternSignature(
                kind,
                primaryOutput,
                inputs,
                outputs,
                allowed,
                primaryFluidOutput,
                fluidInputs,
                fluidOutputs
        );
    }

    /**
     * Sums counts per key, so two stacks with equal keys of 3 and 5 become one entry of 8; counts
     * are widened to long before summing.
     */
    private static Map<StackKey, Long> amounts(final List<ItemStack> stacks) {
        final Map<StackKey, Long> result = new HashMap<>();
        for (final ItemStack stack : stacks) {
            if (stack.isEmpty()) continue;
            result.merge(new StackKey(stack), (long) stack.getCount(), Long::sum);
        }
        return result;
    }

    /**
     * Fluids merge the same way, and because FluidKey ignores amount, 250 and 1000 of one fluid
     * with equal components become a single entry of 1250.
     */
    private static Map<FluidKey, Long> fluidAmounts(final List<FluidStack> stacks) {
        final Map<FluidKey, Long> result = new HashMap<>();
        for (final FluidStack stack : stacks) {
            if (stack.isEmpty()) continue;
            result.merge(new FluidKey(stack), (long) stack.getAmount(), Long::sum);
        }
        return result;
    }
}
