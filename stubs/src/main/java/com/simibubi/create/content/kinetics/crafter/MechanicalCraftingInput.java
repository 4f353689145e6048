// Stand-in for Create's MechanicalCraftingInput: a crafter grid as a crafting input, top row first.
package com.simibubi.create.content.kinetics.crafter;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingInput;

import java.util.ArrayList;
import java.util.List;

public final class MechanicalCraftingInput {
    private MechanicalCraftingInput() {}

    public static CraftingInput of(RecipeGridHandler.GroupedItems items) {
        List<ItemStack> stacks = new ArrayList<>();
        for (int row = 0; row < items.height; row++)
            for (int column = 0; column < items.width; column++)
                stacks.add(items.grid.getOrDefault(List.of(items.minX + column, items.maxY - row), ItemStack.EMPTY));
        return CraftingInput.of(items.width, items.height, stacks);
    }
}
