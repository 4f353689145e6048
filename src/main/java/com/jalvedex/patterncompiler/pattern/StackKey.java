/*
 * Map key for item stacks that ignores count: it keeps a one-item copy, caches its
 * item-and-components hash, and compares by item and components, so 1 and 64 of the same stack are
 * equal.
 */
package com.jalvedex.patterncompiler.pattern;

import net.minecraft.world.item.ItemStack;

/** Interchangeable item content: the item and its data components, whatever the count. */
public final class StackKey implements ResourceKey {
    private final ItemStack stack;
    private final int hash;

    public StackKey(final ItemStack stack) {
        this.stack = stack.copyWithCount(1);
        this.hash = ItemStack.hashItemAndComponents(this.stack);
    }

    public ItemStack stack() {
        return stack.copy();
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(final Object other) {
        return other instanceof StackKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
    }
}
