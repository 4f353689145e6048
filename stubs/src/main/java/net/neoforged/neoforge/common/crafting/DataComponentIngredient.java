// Stand-in for NeoForge's DataComponentIngredient: items that must carry given data components, exactly when strict.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.List;
import java.util.stream.Stream;

public class DataComponentIngredient implements ICustomIngredient {
    private final List<ItemStack> stacks;
    private final boolean strict;

    /**
     * NeoForge's constructor takes an item set and a component predicate, while this stub keeps
     * whole stacks, each copied to count one.
     */
    public DataComponentIngredient(List<ItemStack> stacks, boolean strict) {
        this.stacks = stacks.stream().map(stack -> stack.copyWithCount(1)).toList();
        this.strict = strict;
    }

    public static net.minecraft.world.item.crafting.Ingredient of(boolean strict, ItemStack... stacks) {
        return new net.minecraft.world.item.crafting.Ingredient(new DataComponentIngredient(List.of(stacks), strict));
    }

    @Override
    public boolean test(ItemStack stack) {
        return stacks.stream().anyMatch(wanted -> strict
                ? ItemStack.isSameItemSameComponents(wanted, stack)
                : ItemStack.isSameItem(wanted, stack) && stack.getComponents().containsAll(wanted.getComponents()));
    }

    @Override
    public Stream<ItemStack> getItems() {
        return stacks.stream().map(ItemStack::copy);
    }

    public boolean isStrict() {
        return strict;
    }
}
