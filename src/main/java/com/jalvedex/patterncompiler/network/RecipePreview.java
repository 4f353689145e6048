/*
 * Holds a size-checked snapshot of one recipe for tooltip display: each grid side in 0..9, at most
 * MAX_STACKS entries per list, and no negative alternative counts. The canonical constructor
 * enforces these bounds and copies every stack, throwing IllegalArgumentException when a bound
 * fails. The shorter constructors fill in empty fluid lists and an empty selection reason.
 * fromPlan is the lenient path: it clamps and truncates a RecipePlan to fit those bounds, computes
 * the container returns for crafting recipes, and prepends a note to detail when it had to cut a
 * list or could not compute the returns.
 */
package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipePlan;

import java.util.List;

import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.neoforged.neoforge.fluids.FluidStack;

/**
 * Realized recipe data for the tooltip component. Bounds are checked at construction.
 */
public record RecipePreview(String recipeId, RecipeKind kind, int width, int height,
        String machine, ItemStack machineIcon, List<ItemStack> inputs,
        List<ItemStack> outputs, List<ItemStack> remainders, List<Integer> alternativeCounts,
        String detail, String selectionReason, List<FluidStack> fluidInputs,
        List<FluidStack> fluidOutputs) implements TooltipComponent {
    /**
     * 81 is 9 times 9, the largest grid the constructor accepts.
     */
    public static final int MAX_STACKS = 81;

    public RecipePreview(String recipeId, RecipeKind kind, int width, int height, String machine,
            ItemStack machineIcon, List<ItemStack> inputs, List<ItemStack> outputs,
            List<ItemStack> remainders, List<Integer> alternativeCounts, String detail,
            String selectionReason) {
        this(recipeId, kind, width, height, machine, machineIcon, inputs, outputs, remainders,
                alternativeCounts, detail, selectionReason, List.of(), List.of());
    }

    public RecipePreview(String recipeId, RecipeKind kind, int width, int height, String machine,
            ItemStack machineIcon, List<ItemStack> inputs, List<ItemStack> outputs,
            List<ItemStack> remainders, List<Integer> alternativeCounts, String detail) {
        this(recipeId, kind, width, height, machine, machineIcon, inputs, outputs, remainders,
                alternativeCounts, detail, "");
    }

    public RecipePreview(String recipeId, RecipeKind kind, int width, int height,
            String machine, ItemStack machineIcon, List<ItemStack> inputs,
            List<ItemStack> outputs, List<ItemStack> remainders,
            List<Integer> alternativeCounts, String detail, String selectionReason,
            List<FluidStack> fluidInputs, List<FluidStack> fluidOutputs) {
        // Width and height must each lie in 0..9 inclusive; e.g. a 3 by 3 grid passes, while a
        // width of 10 throws.
        if (width < 0 || width > 9 || height < 0 || height > 9) {
            throw new IllegalArgumentException("Invalid preview grid");
        }
        if (alternativeCounts.size() > MAX_STACKS
                || alternativeCounts.stream().anyMatch(count -> count < 0)) {
            throw new IllegalArgumentException("Invalid preview alternatives");
        }
        // Item stacks are copied here and fluid stacks below, so the record never shares a mutable
        // stack with the caller. The lists that result cannot be modified.
        machineIcon = machineIcon.copy();
        inputs = copy(inputs);
        outputs = copy(outputs);
        remainders = copy(remainders);
        alternativeCounts = List.copyOf(alternativeCounts);
        if (fluidInputs.size() > MAX_STACKS || fluidOutputs.size() > MAX_STACKS) {
            throw new IllegalArgumentException("Too many fluid previews");
        }
        fluidInputs = fluidInputs.stream().map(FluidStack::copy).toList();
        fluidOutputs = fluidOutputs.stream().map(FluidStack::copy).toList();
        this.recipeId = recipeId;
        this.kind = kind;
        this.width = width;
        this.height = height;
        this.machine = machine;
        this.machineIcon = machineIcon;
        this.inputs = inputs;
        this.outputs = outputs;
        this.remainders = remainders;
        this.alternativeCounts = alternativeCounts;
        this.detail = detail;
        this.selectionReason = selectionReason;
        this.fluidInputs = fluidInputs;
        this.fluidOutputs = fluidOutputs;
    }

    /** Converts a plan into a bounded preview. */
    public static RecipePreview fromPlan(RecipePlan plan, String detail) {
        // selectionReason keeps the caller's detail exactly as passed, before notes and
        // restrictions are added to detail.
        String selectionReason = detail;
        if (!plan.processingNotes().isEmpty()) {
            // The join adds a separator only when detail is non-empty; e.g. with notes "N", a
            // detail of "" gives "N" and a detail of "D" gives "D N".
            detail = detail.isEmpty() ? plan.processingNotes()
                    : detail + " " + plan.processingNotes();
        }
        if (!plan.substitutionRestriction().isEmpty()) {
            detail = detail.isEmpty() ? plan.substitutionRestriction()
                    : detail + " " + plan.substitutionRestriction();
        }
        List<ItemStack> returns = List.of();
        // Returns are computed only for supported crafting plans whose holder holds a
        // CraftingRecipe; every other plan shows no returns.
        if (plan.supported() && plan.kind() == RecipeKind.CRAFTING
                && plan.holder().value() instanceof CraftingRecipe crafting) {
            try {
                returns = crafting.getRemainingItems(
                                CraftingInput.of(plan.width(), plan.height(), plan.inputs()))
                        .stream().filter(stack -> !stack.isEmpty()).toList();
            } catch (RuntimeException invalidRemainders) {
                // A recipe that throws while computing its remainders gets a leading note in
                // detail, and the preview is still built.
                detail = "Container returns could not be previewed for this recipe. " + detail;
            }
        }
        // The notice checks only inputs, outputs and returns, and it uses their untruncated sizes.
        // Every list is still cut to MAX_STACKS below.
        if (plan.inputs().size() > MAX_STACKS || plan.outputs().size() > MAX_STACKS
                || returns.size() > MAX_STACKS) {
            detail = "Preview limited to " + MAX_STACKS + " stacks per section. " + detail;
        }
        // Clamping and truncation keep the arguments within the canonical constructor's bounds;
        // e.g. a plan width of 12 is passed on as 9. Alternative counts come from list sizes, so
        // none can be negative.
        return new RecipePreview(plan.id().toString(), plan.kind(),
                Math.clamp(plan.width(), 0, 9), Math.clamp(plan.height(), 0, 9),
                plan.machine(), plan.machineIcon(),
                plan.inputs().stream().limit(MAX_STACKS).toList(),
                plan.outputs().stream().limit(MAX_STACKS).toList(),
                returns.stream().limit(MAX_STACKS).toList(),
                plan.alternatives().stream().limit(MAX_STACKS).map(List::size).toList(),
                detail, selectionReason,
                plan.fluidInputs().stream().limit(MAX_STACKS).toList(),
                plan.fluidOutputs().stream().limit(MAX_STACKS).toList());
    }

    /**
     * This helper rejects an oversized list rather than truncating it. fromPlan truncates first,
     * so the check can only fail for callers that construct the record directly.
     */
    private static List<ItemStack> copy(List<ItemStack> stacks) {
        if (stacks.size() > MAX_STACKS) {
            throw new IllegalArgumentException("Too many preview stacks");
        }
        return stacks.stream().map(ItemStack::copy).toList();
    }
}
