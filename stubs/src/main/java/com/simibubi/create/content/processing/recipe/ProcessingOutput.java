// Stand-in for Create's ProcessingOutput: a result stack and the chance it is rolled.
package com.simibubi.create.content.processing.recipe;

import net.minecraft.world.item.ItemStack;

public final class ProcessingOutput {
    private final ItemStack stack;
    private final float chance;

    public ProcessingOutput(ItemStack stack, float chance) {
        this.stack = stack.copy();
        this.chance = chance;
    }

    public ItemStack getStack() {
        return stack.copy();
    }

    public float getChance() {
        return chance;
    }
}
