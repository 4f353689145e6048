// Stand-in for NeoForge's PayloadRegistrar: the codec and handler of each payload type, by direction.
package net.neoforged.neoforge.network.registration;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import java.util.HashMap;
import java.util.Map;

public final class PayloadRegistrar {
    private static final Map<ResourceLocation, Registration<?>> REGISTRATIONS = new HashMap<>();
    /**
     * Stored but never checked; NeoForge compares payload versions when client and server connect.
     */
    private final String version;

    public PayloadRegistrar(String version) {
        this.version = version;
    }

    public record Registration<T extends CustomPacketPayload>(
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
    }

    public static Registration<?> registration(ResourceLocation id) {
        Registration<?> registration = REGISTRATIONS.get(id);
        if (registration == null) throw new IllegalStateException("Unregistered payload " + id);
        return registration;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        // A second registration of an id replaces the first here; NeoForge rejects duplicates.
        REGISTRATIONS.put(type.id(), new Registration<>(codec, handler, true));
        return this;
    }

    public <T extends CustomPacketPayload> PayloadRegistrar playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        REGISTRATIONS.put(type.id(), new Registration<>(codec, handler, false));
        return this;
    }
}
