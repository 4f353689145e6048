/*
 * Orders candidate ingredient stacks: sand, glass, oak planks and oak logs come first, then other
 * vanilla-namespace items, then items from other namespaces, with ties broken by the registry id
 * string.
 */
package com.jalvedex.patterncompiler.recipe;

import java.util.Comparator;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class IngredientPreference {
    public static final Comparator<ItemStack> ORDER = Comparator
            .comparingInt(IngredientPreference::priority)
            .thenComparing(stack -> BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());

    private static int priority(final ItemStack stack) {
        if (stack.is(Items.SAND) || stack.is(Items.GLASS)
                || stack.is(Items.OAK_PLANKS) || stack.is(Items.OAK_LOG)) return 0;
        // Lower priority sorts first, so minecraft:stone (1) comes before any modded item (2).
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).getNamespace().equals("minecraft") ? 1 : 2;
    }

    private IngredientPreference() {}
}
