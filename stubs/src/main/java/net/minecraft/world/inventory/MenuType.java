// Stand-in for Minecraft's MenuType: makes the client's copy of a menu from the data the server sent.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.network.IContainerFactory;

public final class MenuType<T extends AbstractContainerMenu> {
    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) {
        this.factory = factory;
    }

    public T create(int id, Inventory inventory, RegistryFriendlyByteBuf data) {
        return factory.create(id, inventory, data);
    }
}
