/*
 * Carries a processing definition with an optional item or fluid target from client to server as
 * one NBT blob capped at MAX_BYTES. createRequest builds a request and test-encodes it, returning
 * null on any failure. The codec writes the container id, the revision and then the blob, and the
 * decoder reverses this, rejecting trailing bytes or data that cannot be parsed. The server
 * handler imports the definition only when the player's open menu matches the container id and
 * accepts the revision for SELECT_RECIPE.
 */
package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.NullOps;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/** Validated, bounded import of one processing-machine instruction. */
public final class ProcessingNetworking {
    public static final int MAX_BYTES = 30688;

    private ProcessingNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        event.registrar("6").playToServer(Request.TYPE, Request.CODEC,
                (request, context) -> {
                    // All four checks must pass: the sender is a server player, the open menu is a
                    // PatternCompilerMenu, its container id matches the request, and acceptAction
                    // approves the revision. If any check fails, the packet is dropped with no
                    // reply.
                    if (context.player() instanceof ServerPlayer player
                            && player.containerMenu instanceof PatternCompilerMenu menu
                            && menu.containerId == request.containerId()
                            && menu.acceptAction(player, request.revision(), CompilerAction.SELECT_RECIPE)) {
                        menu.entity().importProcessing(player, request.definition(), request.target(),
                                request.fluidTarget());
                    }
                });
    }

    public static Request createRequest(RegistryAccess registries, int containerId, int revision,
            ProcessingDefinition definition) {
        return createRequest(registries, containerId, revision, definition, ItemStack.EMPTY, FluidStack.EMPTY);
    }

    public static Request createRequest(RegistryAccess registries, int containerId, int revision,
            ProcessingDefinition definition, ItemStack target, FluidStack fluidTarget) {
        try {
            Request request = new Request(containerId, revision, definition, target, fluidTarget);
            // The encoded bytes are discarded because this call only validates the request. Any
            // runtime failure, including the size cap or setting both targets, makes the method
            // return null.
            encode(registries, request);
            return request;
        } catch (RuntimeException invalid) {
            return null;
        }
    }

    private static byte[] encode(RegistryAccess registries, Request request) {
        CompoundTag tag = new CompoundTag();
        tag.put("Definition", request.definition().save(registries));
        // Fail early on target stacks that cannot be encoded.
        ItemStack.OPTIONAL_CODEC.encodeStart(registries.createSerializationContext(NullOps.INSTANCE),
                request.target()).getOrThrow();
        FluidStack.OPTIONAL_CODEC.encodeStart(registries.createSerializationContext(NullOps.INSTANCE),
                request.fluidTarget()).getOrThrow();
        tag.put("Target", request.target().saveOptional(registries));
        tag.put("FluidTarget", request.fluidTarget().saveOptional(registries));
        // The buffer starts at 256 bytes and can grow only to MAX_BYTES. A write past that limit
        // throws IndexOutOfBoundsException, which is rethrown below as an EncoderException.
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(
                256, MAX_BYTES), registries);
        try {
            buffer.writeNbt(tag);
            byte[] bytes = new byte[buffer.readableBytes()];
            buffer.readBytes(bytes);
            return bytes;
        } catch (IndexOutOfBoundsException oversized) {
            throw new EncoderException("Processing instruction exceeds the packet budget", oversized);
        } finally {
            // The release sits in finally so the buffer is freed whether the write succeeds or
            // overflows.
            buffer.release();
        }
    }

    public record Request(int containerId, int revision, ProcessingDefinition definition,
            ItemStack target, FluidStack fluidTarget) implements CustomPacketPayload {
        public Request(int containerId, int revision, ProcessingDefinition definition) {
            this(containerId, revision, definition, ItemStack.EMPTY, FluidStack.EMPTY);
        }

        /**
         * A request that sets both an item and a fluid target is rejected. Each target is then
         * normalized to a count or amount of 1, so only the resource's identity and components
         * travel.
         */
        public Request {
            if (!target.isEmpty() && !fluidTarget.isEmpty()) {
                throw new IllegalArgumentException("Choose exactly one target resource");
            }
            target = target.copyWithCount(1);
            fluidTarget = fluidTarget.copyWithAmount(1);
        }

        public static final Type<Request> TYPE = new Type<>(ResourceLocation.fromNamespaceAndPath(
                "patterncompiler", "import_processing"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of(
                (buffer, request) -> {
                    // The blob is built before anything is written, so an oversized or unencodable
                    // request throws while the outgoing buffer is still untouched.
                    byte[] bytes = ProcessingNetworking.encode(buffer.registryAccess(), request);
                    buffer.writeVarInt(request.containerId());
                    buffer.writeVarInt(request.revision());
                    buffer.writeByteArray(bytes);
                },
                buffer -> {
                    int container = buffer.readVarInt();
                    int revision = buffer.readVarInt();
                    // The MAX_BYTES bound makes the read reject a longer declared length, so the
                    // decoder accepts no more than the encoder can produce.
                    byte[] bytes = buffer.readByteArray(MAX_BYTES);
                    RegistryFriendlyByteBuf body = new RegistryFriendlyByteBuf(
                            Unpooled.wrappedBuffer(bytes), buffer.registryAccess());
                    try {
                        CompoundTag tag = body.readNbt();
                        // A null tag, or bytes left over after the NBT, means the blob is
                        // malformed.
                        if (tag == null || body.isReadable()) {
                            throw new DecoderException("Invalid processing instruction");
                        }
                        ProcessingDefinition definition = ProcessingDefinition.load(buffer.registryAccess(),
                                tag.getCompound("Definition"));
                        // The targets are parsed with registry-aware NBT ops so that item and
                        // fluid components resolve against this connection's registries.
                        var ops = buffer.registryAccess().createSerializationContext(NbtOps.INSTANCE);
                        ItemStack target = ItemStack.OPTIONAL_CODEC.parse(ops, tag.getCompound("Target"))
                                .getOrThrow();
                        FluidStack fluidTarget = FluidStack.OPTIONAL_CODEC.parse(ops,
                                tag.getCompound("FluidTarget")).getOrThrow();
                        // Re-encode the definition so data that cannot be saved is rejected here.
                        definition.save(buffer.registryAccess());
                        // Building the Request here runs the one-target check and the count
                        // normalization on the decoded data as well.
                        return new Request(container, revision, definition, target, fluidTarget);
                    } catch (RuntimeException invalid) {
                        // Every runtime failure during parsing is wrapped in a DecoderException,
                        // with the cause kept.
                        throw new DecoderException("Invalid processing instruction", invalid);
                    } finally {
                        // The wrapper around the byte array is released on both the success path
                        // and the failure path.
                        body.release();
                    }
                });

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
