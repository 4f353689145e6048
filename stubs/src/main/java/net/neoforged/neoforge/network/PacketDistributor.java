// Stand-in for NeoForge's PacketDistributor: encodes a payload with its registered codec and delivers it, decoded, to the other side's handler.
package net.neoforged.neoforge.network;

import io.netty.buffer.Unpooled;
import net.minecraft.network.Connection;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/**
 * NeoForge can also send to all players, to a dimension or to tracking players, and its methods
 * take extra payloads; this stub has only these two.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToServer(CustomPacketPayload payload) {
        Connection connection = Connection.client();
        Runnable delivery = deliver(payload, true, connection.player);
        connection.sendToServer(delivery);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        Runnable delivery = deliver(payload, false, player.connection.clientPlayer);
        player.connection.sendToClient(delivery);
    }

    @SuppressWarnings("unchecked")
    private static Runnable deliver(CustomPacketPayload payload, boolean toServer, Player receiver) {
        var registration = (PayloadRegistrar.Registration<CustomPacketPayload>) PayloadRegistrar.registration(payload.type().id());
        if (registration.toServer() != toServer) throw new IllegalStateException("Payload " + payload.type().id() + " cannot be sent this way");
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(), receiver.registryAccess());
        ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).encode(buffer, payload);
        byte[] bytes = new byte[buffer.readableBytes()];
        buffer.readBytes(bytes);
        buffer.release();
        IPayloadHandler<CustomPacketPayload> handler = registration.handler();
        // The payload is decoded in the same process from a byte copy rather than sent over a
        // network connection.
        return () -> {
            var in = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), receiver.registryAccess());
            CustomPacketPayload decoded = ((StreamCodec<RegistryFriendlyByteBuf, CustomPacketPayload>) registration.codec()).decode(in);
            in.release();
            handler.handle(decoded, () -> receiver);
        };
    }
}
