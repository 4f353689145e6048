// Stand-in for Refined Storage's Items: the pattern item, blank until a pattern is encoded into its data components.
package com.refinedmods.refinedstorage.common.content;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public final class Items {
    public static final Items INSTANCE = new Items();

    private final Item pattern = Registry.register(BuiltInRegistries.ITEM,
            ResourceLocation.fromNamespaceAndPath("refinedstorage", "pattern"), new Item(new Item.Properties()));

    private Items() {}

    public Item getPattern() {
        return pattern;
    }
}
