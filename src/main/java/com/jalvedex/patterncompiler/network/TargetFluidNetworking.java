/*
 * Sends a client's chosen fluid target to the server-side block behind an open pattern compiler
 * menu. createRequest test-encodes the fluid first and returns null if it cannot be sent. The
 * codec wraps the stream-encoded fluid in a length-prefixed byte array capped at
 * TargetStackNetworking.MAX_STACK_BYTES. The decoder rejects empty fluids, leftover bytes and
 * fluids the persistent codec cannot serialise. The server applies the target only after the menu
 * checks pass and acceptAction approves the revision.
 */
package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.NullOps;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TargetFluidNetworking {
    private TargetFluidNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("6").playToServer(Request.TYPE, Request.CODEC,
                (request, context) -> {
                    // acceptAction is last in the && chain, so it runs only once the player and
                    // menu match.
                    if (context.player() instanceof ServerPlayer player
                            && player.containerMenu instanceof PatternCompilerMenu menu
                            && menu.containerId == request.containerId()
                            && menu.acceptAction(player, request.revision(), CompilerAction.TARGET_ITEM)) {
                        menu.entity().targetFluid(player, request.target());
                    }
                });
    }

    // Encodes once up front so targets that cannot be sent yield no request.
    public static Request createRequest(RegistryAccess registries, int containerId, int revision, FluidStack target) {
        // An empty target produces no request and skips encoding.
        if (target.isEmpty()) return null;
        try {
            // The constructor sets the amount to 1 first, so the trial encodes the same stack that
            // is sent.
            Request request = new Request(containerId, revision, target);
            encode(registries, request.target());
            return request;
        } catch (RuntimeException tooLargeOrInvalid) {
            return null;
        }
    }

    /**
     * Checks two things. First, the persistent CODEC must serialise the fluid under NullOps; only
     * a failure matters, and the result is discarded. Then the stream codec writes into a buffer
     * capped at MAX_STACK_BYTES, and the written bytes are returned.
     */
    private static byte[] encode(RegistryAccess registries, FluidStack target) {
        FluidStack.CODEC.encodeStart(registries.createSerializationContext(NullOps.INSTANCE), target)
                .getOrThrow(EncoderException::new);
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(256, TargetStackNetworking.MAX_STACK_BYTES), registries);
        try {
            FluidStack.STREAM_CODEC.encode(buffer, target);
            // Copies the bytes out so the buffer can be released in finally.
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            return bytes;
        } finally {
            buffer.release();
        }
    }

    public record Request(int containerId, int revision, FluidStack target) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation
                .fromNamespaceAndPath("patterncompiler", "target_fluid"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, request) -> {
            // Bytes are computed before the header is written, so an unsendable target throws
            // before any bytes are written.
            byte[] bytes = encode(buffer.registryAccess(), request.target());
            buffer.writeVarInt(request.containerId());
            buffer.writeVarInt(request.revision());
            buffer.writeByteArray(bytes);
        }, buffer -> {
            int containerId = buffer.readVarInt();
            int revision = buffer.readVarInt();
            // The length limit passed to readByteArray bounds how large the body can be before it
            // is wrapped.
            var body = new RegistryFriendlyByteBuf(
                    Unpooled.wrappedBuffer(buffer.readByteArray(TargetStackNetworking.MAX_STACK_BYTES)),
                    buffer.registryAccess());
            try {
                FluidStack target = FluidStack.STREAM_CODEC.decode(body);
                // Leftover bytes mean the array did not hold exactly one fluid stack.
                if (target.isEmpty() || body.isReadable()) {
                    throw new DecoderException("Invalid fluid target");
                }
                // Repeats the sender's persistent codec check. It uses amount 1, which matches
                // what the constructor will store.
                FluidStack.CODEC.encodeStart(buffer.registryAccess().createSerializationContext(NullOps.INSTANCE),
                        target.copyWithAmount(1)).getOrThrow(DecoderException::new);
                return new Request(containerId, revision, target);
            } finally {
                // Frees the wrapped body whether decoding succeeds or throws.
                body.release();
            }
        });

        /**
         * Every request stores amount 1 whatever was sent, for example 1000 becomes 1. Only the
         * fluid and its components carry meaning.
         */
        public Request {
            target = target.copyWithAmount(1);
        }

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
