// Stand-in for AE2's AEItemKey: an item with its data components, without count.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class AEItemKey extends AEKey {
    public static final Codec<AEItemKey> CODEC = Codec.of(key -> ItemStack.CODEC.write(key.stack), json -> of(ItemStack.CODEC.read(json)));

    private final ItemStack stack;

    private AEItemKey(ItemStack stack) {
        this.stack = stack.copyWithCount(1);
    }

    /** The key of a stack, or null for an empty stack. */
    public static AEItemKey of(ItemStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEItemKey(stack);
    }

    public ItemStack toStack() {
        return toStack(1);
    }

    public ItemStack toStack(int count) {
        return stack.copyWithCount(count);
    }

    public <T> T get(DataComponentType<T> type) {
        return stack.get(type);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEItemKey key && ItemStack.isSameItemSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        return ItemStack.hashItemAndComponents(stack);
    }

    @Override
    public String toString() {
        return stack.getItem().toString();
    }
}
