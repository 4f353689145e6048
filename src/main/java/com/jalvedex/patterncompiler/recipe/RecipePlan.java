/*
 * Describes one recipe as a pattern: its kind, machine, grid size, item and fluid inputs and
 * outputs, and substitution settings. The shorter constructors fill in defaults (no substitutions,
 * empty restriction, no fluids, empty notes, no preferred output) and chain down to the canonical
 * constructor. That constructor copies every stack and enforces the rules. Each with* method
 * builds a new plan through the same constructor, so the checks run again on every change.
 * primaryOutput and primaryFluidOutput pick the resource the pattern is keyed on, and signature
 * turns the fields into a PatternSignature.
 */
package com.jalvedex.patterncompiler.recipe;

import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.PatternSignature;
import com.jalvedex.patterncompiler.pattern.ResourceKey;
import com.jalvedex.patterncompiler.pattern.StackKey;

import java.util.List;
import java.util.Objects;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.neoforged.neoforge.fluids.FluidStack;

public record RecipePlan(
        ResourceLocation id,
        RecipeKind kind,
        String machine,
        ItemStack machineIcon,
        int width,
        int height,
        List<ItemStack> inputs,
        List<ItemStack> outputs,
        List<List<ItemStack>> alternatives,
        String unsupportedReason,
        RecipeHolder<?> holder,
        boolean allowSubstitutions,
        String substitutionRestriction,
        List<FluidStack> fluidInputs,
        List<FluidStack> fluidOutputs,
        String processingNotes,
        ResourceKey preferredPrimaryOutput) {
    public RecipePlan(ResourceLocation id, RecipeKind kind, String machine, ItemStack machineIcon, int width, int height,
            List<ItemStack> inputs, List<ItemStack> outputs, List<List<ItemStack>> alternatives,
            String unsupportedReason, RecipeHolder<?> holder) {
        this(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder,
                false, "");
    }

    public RecipePlan(ResourceLocation id, RecipeKind kind, String machine, ItemStack machineIcon, int width, int height,
            List<ItemStack> inputs, List<ItemStack> outputs, List<List<ItemStack>> alternatives,
            String unsupportedReason, RecipeHolder<?> holder, boolean allowSubstitutions) {
        this(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder,
                allowSubstitutions, "");
    }

    public RecipePlan(ResourceLocation id, RecipeKind kind, String machine, ItemStack machineIcon, int width, int height,
            List<ItemStack> inputs, List<ItemStack> outputs, List<List<ItemStack>> alternatives,
            String unsupportedReason, RecipeHolder<?> holder, boolean allowSubstitutions,
            String substitutionRestriction) {
        this(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder,
                allowSubstitutions, substitutionRestriction, List.of(), List.of(), "");
    }

    public RecipePlan(ResourceLocation id, RecipeKind kind, String machine, ItemStack machineIcon, int width, int height,
            List<ItemStack> inputs, List<ItemStack> outputs, List<List<ItemStack>> alternatives,
            String unsupportedReason, RecipeHolder<?> holder, boolean allowSubstitutions,
            String substitutionRestriction, List<FluidStack> fluidInputs, List<FluidStack> fluidOutputs,
            String processingNotes) {
        this(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder,
                allowSubstitutions, substitutionRestriction, fluidInputs, fluidOutputs, processingNotes, null);
    }

    /**
     * Item lists are copied element by element into unmodifiable lists, so the record never shares
     * mutable stacks with the caller.
     */
    public RecipePlan {
        inputs = inputs.stream().map(ItemStack::copy).toList();
        outputs = outputs.stream().map(ItemStack::copy).toList();
        alternatives = alternatives.stream().map(a -> a.stream().map(ItemStack::copy).toList()).toList();
        fluidInputs = copyFluids(fluidInputs);
        fluidOutputs = copyFluids(fluidOutputs);
        // A preferred output must equal the key of some non-empty output; otherwise construction
        // fails. For outputs [ingot, nugget], a StackKey of the nugget is accepted and a key for
        // any other item throws.
        if (preferredPrimaryOutput != null && !containsOutput(preferredPrimaryOutput, outputs, fluidOutputs))
            throw new IllegalArgumentException("The selected primary resource must be an exact recipe output");
        // A non-empty restriction always forces substitutions off, whatever value the caller
        // passed.
        if (!substitutionRestriction.isEmpty()) allowSubstitutions = false;
    }

    public boolean supported() {
        // Needs an empty reason and at least one non-empty primary output. A plan whose outputs
        // are all empty is unsupported even when no reason is given.
        return unsupportedReason.isEmpty() && (!primaryOutput().isEmpty() || !primaryFluidOutput().isEmpty());
    }

    public ItemStack primaryOutput() {
        // When a fluid is preferred, the item primary is empty, so callers fall through to
        // primaryFluidOutput.
        if (preferredPrimaryOutput instanceof FluidKey) return ItemStack.EMPTY;
        // With no preference this returns the first non-empty item output; with a StackKey it
        // returns the first output whose key matches.
        return outputs.stream()
                .filter(stack -> !stack.isEmpty() && (preferredPrimaryOutput == null || preferredPrimaryOutput.equals(new StackKey(stack))))
                .findFirst()
                .orElse(ItemStack.EMPTY);
    }

    public FluidStack primaryFluidOutput() {
        // Only a FluidKey preference narrows this search. With no preference or an item
        // preference, the first non-empty fluid is returned, so both primaries can be non-empty at
        // once.
        return fluidOutputs.stream()
                .filter(stack -> !stack.isEmpty() && (!(preferredPrimaryOutput instanceof FluidKey) || preferredPrimaryOutput.equals(new FluidKey(stack))))
                .findFirst()
                .map(FluidStack::copy)
                .orElse(FluidStack.EMPTY);
    }

    /**
     * Each call returns new copies, so changing a returned stack does not alter the plan.
     */
    public List<FluidStack> fluidInputs() {
        return copyFluids(fluidInputs);
    }

    public List<FluidStack> fluidOutputs() {
        return copyFluids(fluidOutputs);
    }

    public RecipePlan withAllowSubstitutions(boolean allowed) {
        // A restriction blocks enabling substitutions. If the value would not change, the same
        // instance is returned.
        allowed = allowed && substitutionRestriction.isEmpty();
        return allowed == allowSubstitutions
                ? this
                : new RecipePlan(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder, allowed, substitutionRestriction, fluidInputs, fluidOutputs, processingNotes, preferredPrimaryOutput);
    }

    /**
     * The parameters shadow the item lists, hence this.inputs and this.outputs. A FluidKey
     * preference that is missing from the new fluid outputs makes this throw.
     */
    public RecipePlan withFluids(List<FluidStack> inputs, List<FluidStack> outputs) {
        return new RecipePlan(id, kind, machine, machineIcon, width, height, this.inputs, this.outputs, alternatives, unsupportedReason, holder, allowSubstitutions, substitutionRestriction, inputs, outputs, processingNotes, preferredPrimaryOutput);
    }

    /**
     * Only the notes change; every other field carries over.
     */
    public RecipePlan withProcessingNotes(String notes) {
        return new RecipePlan(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder, allowSubstitutions, substitutionRestriction, fluidInputs, fluidOutputs, notes, preferredPrimaryOutput);
    }

    /**
     * A non-empty reason makes supported() return false.
     */
    public RecipePlan withUnsupportedReason(String reason) {
        return new RecipePlan(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, reason, holder, allowSubstitutions, substitutionRestriction, fluidInputs, fluidOutputs, processingNotes, preferredPrimaryOutput);
    }

    public RecipePlan withPrimaryOutput(ResourceKey resource) {
        // Null is rejected here, though the canonical constructor accepts null to mean no
        // preference.
        Objects.requireNonNull(resource);
        return resource.equals(preferredPrimaryOutput)
                ? this
                : new RecipePlan(id, kind, machine, machineIcon, width, height, inputs, outputs, alternatives, unsupportedReason, holder, allowSubstitutions, substitutionRestriction, fluidInputs, fluidOutputs, processingNotes, resource);
    }

    public PatternSignature signature() {
        // The id, machine, icon, grid size, alternatives, notes and holder are not passed, so they
        // do not feed into the signature.
        return PatternSignature.of(kind, inputs, outputs, fluidInputs, fluidOutputs, allowSubstitutions, preferredPrimaryOutput);
    }

    private static List<FluidStack> copyFluids(List<FluidStack> fluids) {
        return fluids.stream()
                .map(FluidStack::copy)
                .toList();
    }

    private static boolean containsOutput(ResourceKey resource, List<ItemStack> items, List<FluidStack> fluids) {
        // Any key type other than StackKey or FluidKey matches nothing, so the constructor throws
        // for it.
        if (resource instanceof StackKey) {
            return items.stream()
                    .anyMatch(stack -> !stack.isEmpty() && resource.equals(new StackKey(stack)));
        }

        if (resource instanceof FluidKey) {
            return fluids.stream()
                    .anyMatch(stack -> !stack.isEmpty() && resource.equals(new FluidKey(stack)));
        }

        return false;
    }
}
