// Stand-in for Minecraft's MultiPlayerGameMode: a slot click runs on the client's menu and is sent to the server's.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

public class MultiPlayerGameMode {
    public void handleInventoryMouseClick(int containerId, int slot, int button, ClickType type, Player player) {
        if (player.containerMenu.containerId != containerId) return;
        player.containerMenu.clicked(slot, button, type, player);
        Connection connection = Connection.client();
        connection.sendToServer(() -> {
            Player server = connection.player;
            if (server.containerMenu.containerId == containerId) server.containerMenu.clicked(slot, button, type, server);
        });
    }
}
