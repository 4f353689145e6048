// Stand-in for Minecraft's player Inventory: 36 slots, hotbar first.
package net.minecraft.world.entity.player;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/**
 * Only the 36 main slots exist, where the game's inventory adds armour and offhand slots for 41,
 * and add never prefers the selected slot as the game's does.
 */
public class Inventory implements Container {
    public final Player player;
    private final NonNullList<ItemStack> items = NonNullList.withSize(36, ItemStack.EMPTY);

    public Inventory(Player player) {
        this.player = player;
    }

    @Override
    public int getContainerSize() {
        return items.size();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
    }

    @Override
    public int getMaxStackSize() {
        return 64;
    }

    /** Puts the stack into matching then empty slots; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        for (int pass = 0; pass < 2 && !stack.isEmpty(); pass++)
            for (int slot = 0; slot < items.size() && !stack.isEmpty(); slot++) {
                ItemStack existing = items.get(slot);
                if (pass == 0 ? !ItemStack.isSameItemSameComponents(existing, stack) : !existing.isEmpty()) continue;
                int moved = Math.min(stack.getCount(), stack.getMaxStackSize() - existing.getCount());
                if (existing.isEmpty()) items.set(slot, stack.split(moved));
                else {
                    existing.grow(moved);
                    stack.shrink(moved);
                }
            }
        return stack.isEmpty();
    }
}
