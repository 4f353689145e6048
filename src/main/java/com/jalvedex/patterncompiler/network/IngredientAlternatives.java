/*
 * Pages through one slot's alternative stacks, keeping those whose item registry id or lowercased
 * display name contains a lowercased, stripped query, and reports how many stacks matched in
 * total. Both records copy what they are given, so later changes to the caller's list or stacks do
 * not reach the result.
 */
package com.jalvedex.patterncompiler.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;

/** Bounded, search-aware view of one choice in a recipe slot. */
public record IngredientAlternatives(int total, List<Entry> entries) {
    public static final int MAX_PAGE_SIZE = 128;

    public IngredientAlternatives {
        entries = List.copyOf(entries);
    }

    /** The index is the position in the unfiltered alternatives list. */
    public record Entry(int index, ItemStack stack, String name, boolean selected) {
        public Entry {
            stack = stack.copy();
        }
    }

    public static IngredientAlternatives search(List<ItemStack> alternatives, ItemStack selected,
            String query, int offset, int limit) {
        // Out-of-range paging or a query over 100 characters returns null rather than an empty
        // page, so callers must check for null.
        if (offset < 0 || limit < 1 || limit > MAX_PAGE_SIZE || query.length() > 100) {
            return null;
        }
        String text = query.strip().toLowerCase(Locale.ROOT);
        List<Entry> entries = new ArrayList<>();
        int total = 0;
        for (int i = 0; i < alternatives.size(); i++) {
            ItemStack stack = alternatives.get(i);
            if (stack.isEmpty()) {
                continue;
            }
            String name = stack.getHoverName().getString();
            if (!text.isEmpty() && !BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().contains(text)
                    && !name.toLowerCase(Locale.ROOT).contains(text)) {
                continue;
            }
            // Every match raises total, but only matches at or after offset are kept, until limit
            // is reached; e.g. offset 5 and limit 3 keep the sixth to eighth matches, while total
            // still counts all of them. Empty stacks are skipped, yet each Entry keeps i, its
            // position in the unfiltered list.
            if (total++ >= offset && entries.size() < limit) {
                entries.add(new Entry(i, stack, name, ItemStack.isSameItemSameComponents(stack, selected)));
            }
        }
        return new IngredientAlternatives(total, entries);
    }
}
