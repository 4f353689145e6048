/*
 * Carries one node of a recipe tree as a record: its own id, its parent id, its depth and the ids
 * of its children, plus the item and fluid stacks it consumes and produces, machine and status
 * text, and the choices and alternative counts shown for it. Three shorter constructors feed into
 * the full canonical form, so callers can leave out the fluid fields, the source recipe id or the
 * recipe id. The compact constructor copies every fluid stack, so later changes to the caller's
 * stacks do not reach a built row.
 */
package com.jalvedex.patterncompiler.network;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public record RecipeRow(
        int id, int parentId, int depth,
        ItemStack target, ItemStack output,
        List<ItemStack> inputs, List<ItemStack> outputs,
        ItemStack machineIcon, String machine, String status, String detail,
        boolean selected, List<String> choices, List<Integer> alternativeCounts,
        List<Integer> children, String recipeId, FluidStack fluidTarget,
        List<FluidStack> fluidInputs, List<FluidStack> fluidOutputs, String sourceRecipeId
) {
    public RecipeRow(
            int id, int parentId, int depth,
            ItemStack target, ItemStack output,
            List<ItemStack> inputs, List<ItemStack> outputs,
            ItemStack machineIcon, String machine, String status, String detail,
            boolean selected, List<String> choices, List<Integer> alternativeCounts,
            List<Integer> children, String recipeId
    ) {
        // Rows built without fluids get FluidStack.EMPTY and empty lists, and sourceRecipeId
        // repeats recipeId.
        this(id, parentId, depth, target, output, inputs, outputs, machineIcon, machine,
                status, detail, selected, choices, alternativeCounts, children, recipeId,
                FluidStack.EMPTY, List.of(), List.of(), recipeId);
    }

    public RecipeRow(
            int id, int parentId, int depth,
            ItemStack target, ItemStack output,
            List<ItemStack> inputs, List<ItemStack> outputs,
            ItemStack machineIcon, String machine, String status, String detail,
            boolean selected, List<String> choices, List<Integer> alternativeCounts,
            List<Integer> children, String recipeId,
            FluidStack fluidTarget, List<FluidStack> fluidInputs,
            List<FluidStack> fluidOutputs
    ) {
        // With fluids given but no separate source, sourceRecipeId falls back to recipeId.
        this(id, parentId, depth, target, output, inputs, outputs, machineIcon, machine,
                status, detail, selected, choices, alternativeCounts, children, recipeId,
                fluidTarget, fluidInputs, fluidOutputs, recipeId);
    }

    public RecipeRow {
        // Runs for every constructor path, so each row holds its own fluid stack copies.
        fluidTarget = fluidTarget.copy();
        // The lists are rebuilt from copied stacks, and toList() makes them unmodifiable.
        fluidInputs = fluidInputs.stream().map(FluidStack::copy).toList();
        fluidOutputs = fluidOutputs.stream().map(FluidStack::copy).toList();
    }

    public RecipeRow(
            int id, int parentId, int depth,
            ItemStack target, ItemStack output,
            List<ItemStack> inputs, List<ItemStack> outputs,
            ItemStack machineIcon, String machine, String status, String detail,
            boolean selected, List<String> choices, List<Integer> alternativeCounts,
            List<Integer> children
    ) {
        // Passes an empty recipe id, which the next constructor also copies into sourceRecipeId.
        this(id, parentId, depth, target, output, inputs, outputs, machineIcon, machine,
                status, detail, selected, choices, alternativeCounts, children, "");
    }
}
