/*
 * Holds the compiler's items: one blank-pattern input slot and eighteen output slots for encoded
 * patterns. The selected backend decides which blank item is accepted. commitPattern turns one
 * blank into one encoded pattern, with optional energy payment as the final step. The owner is
 * notified through the change callback after every contents change.
 */
package com.jalvedex.patterncompiler.block;

import com.jalvedex.patterncompiler.pattern.PatternBackend;

import java.util.Objects;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

public final class CompilerInventory extends ItemStackHandler {
    public static final int BLANK_SLOT = 0;
    public static final int FIRST_OUTPUT_SLOT = 1;
    public static final int OUTPUT_SLOTS = 18;
    /**
     * One blank slot plus OUTPUT_SLOTS; slots 1 through 18 are outputs.
     */
    public static final int SIZE = 19;
    private final Supplier<PatternBackend> backend;
    private final Runnable changed;

    public CompilerInventory(Supplier<PatternBackend> backend, Runnable changed) {
        super(SIZE); this.backend = Objects.requireNonNull(backend); this.changed = Objects.requireNonNull(changed);
    }

    /**
     * Only slot 0 accepts items, and only when a backend is selected and the stack matches that
     * backend's blank in item and components. Output slots reject every insertion, so they fill
     * only through commitPattern.
     */
    @Override
    public boolean isItemValid(int slot, ItemStack stack) {
        validateSlotIndex(slot);
        PatternBackend selected = backend.get();
        return slot == BLANK_SLOT && selected != null && !stack.isEmpty()
            && ItemStack.isSameItemSameComponents(stack, selected.blankPattern());
    }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        validateSlotIndex(slot);
        // The caller's stack is copied before insertion, so the handler never stores or changes
        // the caller's instance.
        return super.insertItem(slot, stack.copy(), simulate);
    }

    @Override
    public ItemStack getStackInSlot(int slot) {
        // Callers get a copy, so changing the returned stack cannot alter the inventory.
        return super.getStackInSlot(slot).copy();
    }

    @Override
    public void setStackInSlot(int slot, ItemStack stack) {
        super.setStackInSlot(slot, stack.copy());
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        // A zero or negative amount returns EMPTY instead of reaching the parent logic.
        return amount <= 0 ? ItemStack.EMPTY : super.extractItem(slot, amount, simulate);
    }

    @Override
    public void setSize(int ignored) {
        super.setSize(SIZE);
    }

    @Override
    protected void onContentsChanged(int slot) { changed.run(); }

    public enum CommitResult { COMMITTED, INSUFFICIENT_BLANKS, OUTPUT_FULL, INSUFFICIENT_ENERGY }

    /**
     * Commits with no energy check: the payment supplier always succeeds.
     */
    public CommitResult commitPattern(ItemStack encoded, ItemStack blank) {
        return commitPattern(encoded, blank, () -> true);
    }

    /**
     * Checks happen in order: blank, then output space, then energy. payEnergy runs only after
     * both other checks pass, and a failed payment leaves the inventory unchanged.
     */
    public CommitResult commitPattern(ItemStack encoded, ItemStack blank, BooleanSupplier payEnergy) {
        if (encoded.isEmpty() || encoded.getCount() != 1 || blank.isEmpty()) {
            throw new IllegalArgumentException("A commit requires one encoded pattern and a nonempty blank template.");
        }
        // The blank must be acceptable for the current backend, and slot 0 must hold at least one
        // matching item.
        if (!isItemValid(BLANK_SLOT, blank) || stacks.get(BLANK_SLOT).isEmpty()
                || !ItemStack.isSameItemSameComponents(stacks.get(BLANK_SLOT), blank)) {
            return CommitResult.INSUFFICIENT_BLANKS;
        }

        // The scan takes the first slot that is empty or holds the same encoded item below its
        // limit. For example, if slot 1 is full and slot 2 is empty, slot 2 wins. An empty slot 3
        // is never chosen over a partial match in slot 2.
        int outputSlot = -1;
        for (int slot = FIRST_OUTPUT_SLOT; slot < SIZE; slot++) {
            ItemStack existing = stacks.get(slot);
            if (existing.isEmpty() || ItemStack.isSameItemSameComponents(existing, encoded)
                    && existing.getCount() < getStackLimit(slot, encoded)) {
                outputSlot = slot;
                break;
            }
        }
        if (outputSlot < 0) return CommitResult.OUTPUT_FULL;

        // Work on a copy so the inventory only changes once the energy has been paid.
        NonNullList<ItemStack> committed = NonNullList.withSize(SIZE, ItemStack.EMPTY);
        for (int slot = 0; slot < SIZE; slot++) committed.set(slot, stacks.get(slot).copy());
        committed.get(BLANK_SLOT).shrink(1);
        if (committed.get(outputSlot).isEmpty()) committed.set(outputSlot, encoded.copy());
        else committed.get(outputSlot).grow(1);

        if (!payEnergy.getAsBoolean()) return CommitResult.INSUFFICIENT_ENERGY;
        // Replacing the whole list at once makes the blank decrement and the output increment
        // appear together.
        stacks = committed;
        changed.run();
        return CommitResult.COMMITTED;
    }
}
