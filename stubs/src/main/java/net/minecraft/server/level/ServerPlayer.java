// Stand-in for Minecraft's ServerPlayer: a player on the server, whose menus and updates go to its client over its connection.
package net.minecraft.server.level;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

import java.util.OptionalInt;
import java.util.function.Consumer;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public Connection connection;
    private int containerCounter;

    public ServerPlayer(MinecraftServer server, ServerLevel level) {
        super(level);
        this.server = server;
        level.players().add(this);
    }

    /** Opens a server menu and sends the client what it needs to open its copy, with the extra data written by the caller. */
    public OptionalInt openMenu(MenuProvider provider, Consumer<RegistryFriendlyByteBuf> extraData) {
        if (containerMenu != inventoryMenu) closeContainer();
        containerCounter = containerCounter % 100 + 1;
        AbstractContainerMenu menu = provider.createMenu(containerCounter, getInventory(), this);
        if (menu == null) return OptionalInt.empty();
        RegistryFriendlyByteBuf data = new RegistryFriendlyByteBuf(Unpooled.buffer(), registryAccess());
        extraData.accept(data);
        byte[] bytes = new byte[data.readableBytes()];
        data.readBytes(bytes);
        data.release();
        containerMenu = menu;
        // Without a connection the menu opens on the server alone with no synchronizer;
        // Minecraft's ServerPlayer always sends the open-screen packet.
        if (connection != null) {
            connection.openClientMenu(menu.getType(), menu.containerId, provider.getDisplayName(), bytes);
            menu.setSynchronizer(new AbstractContainerMenu.Synchronizer() {
                @Override
                public void sendDataChange(AbstractContainerMenu changed, int index, int value) {
                    connection.sendToClient(() -> connection.clientMenu(changed.containerId, client -> client.setData(index, value)));
                }

                @Override
                public void sendSlotChange(AbstractContainerMenu changed, int index, ItemStack stack) {
                    connection.sendToClient(() -> connection.clientMenu(changed.containerId, client -> client.setItem(index, stack.copy())));
                }

                @Override
                public void sendCarriedChange(AbstractContainerMenu changed, ItemStack stack) {
                    connection.sendToClient(() -> connection.clientMenu(changed.containerId, client -> client.setCarried(stack.copy())));
                }
            });
        }
        menu.broadcastChanges();
        return OptionalInt.of(containerCounter);
    }
}
