// Stand-in for NeoForge's ICustomIngredient: an ingredient with its own test.
package net.neoforged.neoforge.common.crafting;

import net.minecraft.world.item.ItemStack;

import java.util.stream.Stream;

public interface ICustomIngredient {
    boolean test(ItemStack stack);

    Stream<ItemStack> getItems();
}
