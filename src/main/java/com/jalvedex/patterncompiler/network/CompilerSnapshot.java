/*
 * Holds one set of compiler status values, from revision, backend choices and counts to recipe
 * rows, a target item and a target fluid. Shorter constructors chain to fill trailing components
 * with defaults, all ending in the compact constructor; empty() gives a starting snapshot.
 */
package com.jalvedex.patterncompiler.network;

import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;

public record CompilerSnapshot(
        int revision,
        String backend,
        List<String> backends,
        ItemStack target,
        String state,
        boolean connected,
        boolean scanning,
        boolean encoding,
        int blanks,
        int selected,
        int missing,
        int completed,
        String message,
        List<RecipeRow> rows,
        boolean allowSubstitutions,
        FluidStack targetFluid
) {
    public CompilerSnapshot(
            final int revision,
            final String backend,
            final List<String> backends,
            final ItemStack target,
            final String state,
            final boolean connected,
            final boolean scanning,
            final boolean encoding,
            final int blanks,
            final int selected,
            final int missing,
            final int completed,
            final String message,
            final List<RecipeRow> rows,
            final boolean allowSubstitutions
    ) {
        this(
                revision, backend, backends, target, state, connected, scanning, encoding, blanks, selected,
                missing, completed, message, rows, allowSubstitutions, FluidStack.EMPTY
        );
    }

    public CompilerSnapshot {
        // Copies the fluid so later changes to the caller's stack don't reach the snapshot; target
        // and lists are kept as passed, and a null fluid throws.
        targetFluid = targetFluid.copy();
    }

    /**
     * Sets allowSubstitutions to true, then the fifteen-argument form adds FluidStack.EMPTY, so
     * callers get substitutions on and no fluid.
     */
    public CompilerSnapshot(
            final int revision,
            final String backend,
            final List<String> backends,
            final ItemStack target,
            final String state,
            final boolean connected,
            final boolean scanning,
            final boolean encoding,
            final int blanks,
            final int selected,
            final int missing,
            final int completed,
            final String message,
            final List<RecipeRow> rows
    ) {
        this(
                revision, backend, backends, target, state, connected, scanning, encoding, blanks, selected,
                missing, completed, message, rows, true
        );
    }

    /**
     * Revision 0, empty strings and lists, empty target, state IDLE, every flag false, every count
     * zero; allowSubstitutions ends up true.
     */
    public static CompilerSnapshot empty() {
        return new CompilerSnapshot(
                0, "", List.of(), ItemStack.EMPTY, "IDLE", false, false, false, 0, 0, 0, 0, "", List.of()
        );
    }

}
