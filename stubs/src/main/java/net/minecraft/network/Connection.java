// Stand-in for Minecraft's network connection of one client: what each side sends waits until the host delivers it.
package net.minecraft.network;

import io.netty.buffer.Unpooled;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

public final class Connection {
    private static Connection client;
    public final ServerPlayer player;
    public final LocalPlayer clientPlayer;
    public final ClientLevel clientLevel;
    private final Deque<Runnable> toServer = new ArrayDeque<>();
    private final Deque<Runnable> toClient = new ArrayDeque<>();
    /** What the client does when the server opens a menu: the host opens the menu's screen here. */
    public BiConsumer<AbstractContainerMenu, Component> onMenuOpened = (menu, title) -> {};

    private Connection(ServerPlayer player, LocalPlayer clientPlayer, ClientLevel clientLevel) {
        this.player = player;
        this.clientPlayer = clientPlayer;
        this.clientLevel = clientLevel;
    }

    /** Connects a server player to its client; the newest connection is the client of this host. */
    public static Connection connect(ServerPlayer player, LocalPlayer clientPlayer, ClientLevel clientLevel) {
        // A static field keeps only the newest connection, and what is sent waits in queues for
        // flush, unlike the game's connection, which writes packets to its network channel.
        client = new Connection(player, clientPlayer, clientLevel);
        player.connection = client;
        return client;
    }

    public static Connection client() {
        if (client == null) throw new IllegalStateException("No client is connected");
        return client;
    }

    public void sendToServer(Runnable delivery) {
        toServer.add(delivery);
    }

    public void sendToClient(Runnable delivery) {
        toClient.add(delivery);
    }

    public void sendToClient(ClientboundBlockEntityDataPacket packet) {
        sendToClient(() -> {
            BlockEntity entity = clientLevel.getBlockEntity(packet.pos());
            if (entity == null) {
                entity = packet.type().create(packet.pos(), player.level().getBlockState(packet.pos()));
                clientLevel.setBlockEntity(entity);
            }
            entity.handleUpdateTag(packet.tag(), clientLevel.registryAccess());
        });
    }

    public void openClientMenu(MenuType<?> type, int id, Component title, byte[] data) {
        sendToClient(() -> {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(data), clientLevel.registryAccess());
            AbstractContainerMenu menu = type.create(id, clientPlayer.getInventory(), buffer);
            buffer.release();
            clientPlayer.containerMenu = menu;
            onMenuOpened.accept(menu, title);
        });
    }

    public void clientMenu(int containerId, Consumer<AbstractContainerMenu> change) {
        if (clientPlayer.containerMenu.containerId == containerId) change.accept(clientPlayer.containerMenu);
    }

    /** Delivers everything sent so far, and what that sends in turn, to the other side. */
    public void flush() {
        // Stops after 64 rounds, so deliveries that keep answering each other leave messages
        // queued.
        for (int round = 0; round < 64 && !(toServer.isEmpty() && toClient.isEmpty()); round++) {
            while (!toServer.isEmpty()) toServer.poll().run();
            while (!toClient.isEmpty()) toClient.poll().run();
        }
    }
}
