// Stand-in for Create's RecipeGridHandler: the items of a mechanical crafter grid by crafter position (y counts upward).
package com.simibubi.create.content.kinetics.crafter;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.ItemStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RecipeGridHandler {
    private RecipeGridHandler() {}

    public static class GroupedItems {
        final Map<List<Integer>, ItemStack> grid = new HashMap<>();
        int minX, maxY, width, height;

        /** Reads a "Grid" list of entries with "x", "y" and "item"; empty items leave their crafter out. */
        public static GroupedItems read(CompoundTag tag, HolderLookup.Provider registries) {
            GroupedItems items = new GroupedItems();
            ListTag entries = tag.getList("Grid", Tag.TAG_COMPOUND);
            for (int index = 0; index < entries.size(); index++) {
                CompoundTag entry = entries.getCompound(index);
                ItemStack stack = ItemStack.parseOptional(registries, entry.getCompound("item"));
                if (!stack.isEmpty())
                    items.grid.put(List.of(entry.getInt("x"), entry.getInt("y")), stack);
            }
            return items;
        }

        /** Finds the bounds of the occupied crafters. */
        public void calcStats() {
            minX = grid.keySet().stream().mapToInt(List::getFirst).min().orElse(0);
            int minY = grid.keySet().stream().mapToInt(List::getLast).min().orElse(0);
            maxY = grid.keySet().stream().mapToInt(List::getLast).max().orElse(-1);
            width = grid.keySet().stream().mapToInt(List::getFirst).max().orElse(-1) - minX + 1;
            height = maxY - minY + 1;
        }
    }
}
