/*
 * Sends a chosen target item stack from client to server for an open pattern compiler menu. The
 * client calls createRequest, which encodes the stack once and returns null if that fails, so a
 * bad or oversized stack never becomes a packet. The packet codec encodes the stack into a byte
 * array capped at MAX_STACK_BYTES, length-prefixed after the container id and revision. The
 * decoder checks the stack again, and the server handler acts only when the player's open menu
 * matches the request and accepts it.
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
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public final class TargetStackNetworking {
    /**
     * 30 * 1024 = 30720 bytes, used both as the encode buffer's maximum capacity and as the
     * largest byte array the decoder reads.
     */
    public static final int MAX_STACK_BYTES = 30 * 1024;
    /**
     * Runs ItemStack validation while decoding, so a stack that fails it is rejected.
     */
    private static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> VALIDATED_STACK_CODEC
            = ItemStack.validatedStreamCodec(ItemStack.STREAM_CODEC);

    private TargetStackNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("6").playToServer(Request.TYPE, Request.CODEC,
                (request, context) -> {
                    // Every guard must pass or the request is silently dropped: the sender is a
                    // server player, its open menu is a PatternCompilerMenu with the same
                    // container id, and acceptAction approves this revision for TARGET_ITEM.
                    if (context.player() instanceof ServerPlayer player
                            && player.containerMenu instanceof PatternCompilerMenu menu
                            && menu.containerId == request.containerId()
                            && menu.acceptAction(player, request.revision(), CompilerAction.TARGET_ITEM)) {
                        menu.entity().targetStack(player, request.target());
                    }
                });
    }

    // Encodes once up front so stacks that cannot be sent yield no request.
    public static Request createRequest(RegistryAccess registries, int containerId, int revision, ItemStack target) {
        // Callers must handle null, returned for an empty stack or for one that cannot be encoded.
        if (target.isEmpty()) return null;
        Request request = new Request(containerId, revision, target);
        try {
            // The bytes are thrown away; only whether encoding succeeds matters.
            encodeStack(registries, request.target());
            return request;
        } catch (RuntimeException oversizedOrInvalid) {
            return null;
        }
    }

    private static byte[] encodeStack(RegistryAccess registries, ItemStack target) {
        // Also checks that the stack can be written by the persistent ItemStack.CODEC, and
        // getOrThrow turns any failure into an EncoderException.
        ItemStack.CODEC.encodeStart(registries.createSerializationContext(NullOps.INSTANCE), target)
                .getOrThrow(EncoderException::new);
        // Starts at 256 bytes and can grow only to MAX_STACK_BYTES, so a larger stack throws
        // IndexOutOfBoundsException while it is written.
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(256, MAX_STACK_BYTES), registries);
        try {
            ItemStack.STREAM_CODEC.encode(buffer, target);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            return bytes;
        } catch (IndexOutOfBoundsException oversized) {
            throw new EncoderException("Target item state exceeds the packet budget", oversized);
        } finally {
            // Released on success and on failure alike, after the bytes have been copied out.
            buffer.release();
        }
    }

    public record Request(int containerId, int revision, ItemStack target) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(ResourceLocation
                .fromNamespaceAndPath("patterncompiler", "target_stack"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, request) -> {
            // Encoding comes before any write, so a failing stack adds no partial fields to the
            // buffer.
            byte[] bytes = encodeStack(buffer.registryAccess(), request.target());
            buffer.writeVarInt(request.containerId());
            buffer.writeVarInt(request.revision());
            buffer.writeByteArray(bytes);
        }, buffer -> {
            int containerId = buffer.readVarInt();
            int revision = buffer.readVarInt();
            // A declared length above MAX_STACK_BYTES is refused before the array is read.
            byte[] bytes = buffer.readByteArray(MAX_STACK_BYTES);
            // A separate buffer holds the stack bytes, so the stack decoder cannot read past them
            // into the rest of the packet.
            var body = new RegistryFriendlyByteBuf(Unpooled.wrappedBuffer(bytes), buffer.registryAccess());
            try {
                ItemStack stack = VALIDATED_STACK_CODEC.decode(body);
                // The stack must be non-empty and must use up exactly the bytes it came with.
                if (stack.isEmpty() || body.isReadable()) {
                    throw new DecoderException("Invalid target item state");
                }
                return new Request(containerId, revision, stack);
            } finally {
                body.release();
            }
        });

        /**
         * Applies to client-made and decoded requests alike; for example, a 64-item stack becomes
         * a copy with count 1.
         */
        public Request { target = target.copyWithCount(1); }
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }
}
