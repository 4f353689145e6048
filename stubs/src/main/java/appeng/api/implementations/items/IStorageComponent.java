// Stand-in for AE2's IStorageComponent: an item that is a storage cell component, with its capacity in bytes.
package appeng.api.implementations.items;

import net.minecraft.world.item.ItemStack;

public interface IStorageComponent {
    int getBytes(ItemStack stack);

    boolean isStorageComponent(ItemStack stack);
}
