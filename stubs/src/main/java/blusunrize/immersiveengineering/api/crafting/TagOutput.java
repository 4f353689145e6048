// Stand-in for Immersive Engineering's TagOutput: a recipe output resolved to a stack.
package blusunrize.immersiveengineering.api.crafting;

import net.minecraft.world.item.ItemStack;

public final class TagOutput {
    private final ItemStack stack;

    public TagOutput(ItemStack stack) {
        this.stack = stack.copy();
    }

    public ItemStack get() {
        return stack.copy();
    }
}
