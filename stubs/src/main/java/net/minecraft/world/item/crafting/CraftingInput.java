// Stand-in for Minecraft's CraftingInput: a crafting grid of width by height stacks, optionally trimmed to its filled part.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.List;

public final class CraftingInput implements RecipeInput {
    private final int width;
    private final int height;
    private final List<ItemStack> items;

    private CraftingInput(int width, int height, List<ItemStack> items) {
        if (items.size() != width * height) throw new IllegalArgumentException("Grid size does not match its items");
        this.width = width;
        this.height = height;
        this.items = List.copyOf(items);
    }

    public static CraftingInput of(int width, int height, List<ItemStack> items) {
        return new CraftingInput(width, height, items);
    }

    /** The grid with its empty outer rows and columns trimmed, and where the trimmed grid starts. */
    public static Positioned ofPositioned(int width, int height, List<ItemStack> items) {
        int left = width, right = -1, top = height, bottom = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).isEmpty()) continue;
            left = Math.min(left, i % width);
            right = Math.max(right, i % width);
            top = Math.min(top, i / width);
            bottom = Math.max(bottom, i / width);
        }
        if (right < 0) return new Positioned(of(0, 0, List.of()), 0, 0);
        List<ItemStack> trimmed = new ArrayList<>();
        for (int row = top; row <= bottom; row++)
            for (int column = left; column <= right; column++) trimmed.add(items.get(column + row * width));
        return new Positioned(of(right - left + 1, bottom - top + 1, trimmed), left, top);
    }

    public record Positioned(CraftingInput input, int left, int top) {
    }

    public int width() {
        return width;
    }

    public int height() {
        return height;
    }

    public List<ItemStack> items() {
        return items;
    }

    public ItemStack getItem(int column, int row) {
        return items.get(column + row * width);
    }

    @Override
    public ItemStack getItem(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof CraftingInput input) || input.width != width || input.height != height) return false;
        for (int index = 0; index < items.size(); index++)
            if (!ItemStack.matches(items.get(index), input.items.get(index))) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 31 * width + height;
        for (ItemStack stack : items) hash = 31 * hash + ItemStack.hashItemAndComponents(stack) + stack.getCount();
        return hash;
    }
}
