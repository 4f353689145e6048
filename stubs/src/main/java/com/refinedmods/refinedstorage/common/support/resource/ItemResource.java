// Stand-in for Refined Storage's ItemResource: an item with its data components, compared by value.
package com.refinedmods.refinedstorage.common.support.resource;

import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import net.minecraft.core.component.PatchedComponents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Refined Storage keeps a DataComponentPatch here; this stub copies the stack's whole component
 * map.
 */
public record ItemResource(Item item, PatchedComponents components) implements ResourceKey {
    public static final Codec<ItemResource> CODEC = Codec.of(
            resource -> ItemStack.CODEC.write(resource.toItemStack(1)), json -> ofItemStack(ItemStack.CODEC.read(json)));

    public static ItemResource ofItemStack(ItemStack stack) {
        return new ItemResource(stack.getItem(), stack.getComponents().copy());
    }

    public ItemStack toItemStack(long amount) {
        ItemStack stack = new ItemStack(item, (int) amount);
        stack.getComponents().setAll(components);
        return stack;
    }
}
