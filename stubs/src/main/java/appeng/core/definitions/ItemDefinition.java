// Stand-in for AE2's ItemDefinition: a registered AE2 item.
package appeng.core.definitions;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public class ItemDefinition<T extends Item> implements ItemLike {
    private final T item;

    ItemDefinition(String path, T item) {
        this.item = Registry.register(BuiltInRegistries.ITEM, ResourceLocation.fromNamespaceAndPath("ae2", path), item);
    }

    @Override
    public T asItem() {
        return item;
    }

    public ItemStack stack() {
        return new ItemStack(item);
    }

    public boolean is(ItemStack stack) {
        return stack.is(item);
    }
}
