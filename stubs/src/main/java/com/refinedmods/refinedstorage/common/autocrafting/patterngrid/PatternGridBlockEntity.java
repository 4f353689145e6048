// Stand-in for Refined Storage's PatternGridBlockEntity: makes the pattern item stack of a pattern type.
package com.refinedmods.refinedstorage.common.autocrafting.patterngrid;

import com.refinedmods.refinedstorage.common.autocrafting.PatternState;
import com.refinedmods.refinedstorage.common.content.DataComponents;
import com.refinedmods.refinedstorage.common.content.Items;

import net.minecraft.world.item.ItemStack;

public final class PatternGridBlockEntity {
    private PatternGridBlockEntity() {}

    public static ItemStack createPatternStack(PatternType type) {
        ItemStack stack = new ItemStack(Items.INSTANCE.getPattern());
        stack.set(DataComponents.INSTANCE.getPatternState(), new PatternState(type));
        return stack;
    }
}
