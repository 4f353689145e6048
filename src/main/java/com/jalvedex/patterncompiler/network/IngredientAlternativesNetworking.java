/*
 * Defines a paged request and response protocol for viewing one slot's ingredient alternatives in
 * an open PatternCompilerMenu. The client sends a Request, and the server handler passes it to the
 * menu only if the container id matches. The menu's Response goes back through a matching
 * client-side guard. Both codecs share writePage, readPage and the count bounds check, so the
 * field order in each encoder must match its decoder exactly. The server can call boundedPage to
 * test-encode a page before sending it.
 */
package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

/** Bounded client-server ingredient inspection protocol. */
public final class IngredientAlternativesNetworking {
    /**
     * boundedPage caps its scratch buffer at this value minus 1024 bytes, which leaves room for
     * the Response header fields written ahead of the page.
     */
    public static final int MAX_PACKET_BYTES = 128 * 1024;

    private IngredientAlternativesNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        // Both payloads are registered under this version string.
        PayloadRegistrar registrar = event.registrar("6");
        registrar.playToServer(Request.TYPE, Request.CODEC, (request, context) -> {
            // Requests are dropped silently unless the sender is a server player whose open menu
            // is a PatternCompilerMenu with the same container id. A packet that arrives after the
            // menu has closed or been replaced therefore does nothing.
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof PatternCompilerMenu menu
                    && menu.containerId == request.containerId()) {
                menu.handleIngredientRequest(player, request);
            }
        });
        registrar.playToClient(Response.TYPE, Response.CODEC, (response, context) -> {
            // The client applies the same guard, so a response for a menu that is no longer open
            // is ignored.
            if (context.player().containerMenu instanceof PatternCompilerMenu menu
                    && menu.containerId == response.containerId()) {
                menu.receiveIngredients(response);
            }
        });
    }

    /**
     * Encodes the page into a buffer that starts at 1024 bytes and can grow to 130048 bytes. If
     * writing goes past that limit, the exception is caught. Each entry is then rebuilt as a bare
     * stack of the same item and count, keeping its index, name and selected flag. The fallback
     * page is returned without being measured again.
     */
    public static IngredientAlternatives boundedPage(RegistryAccess registries, IngredientAlternatives page) {
        RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(
                1024, MAX_PACKET_BYTES - 1024), registries);
        try {
            writePage(buffer, page);
            return page;
        } catch (IndexOutOfBoundsException | EncoderException oversized) {
            // Too large to encode: fall back to stacks without their components.
            return new IngredientAlternatives(page.total(), page.entries().stream()
                    .map(entry -> new IngredientAlternatives.Entry(entry.index(),
                            new ItemStack(entry.stack().getItem(), entry.stack().getCount()),
                            entry.name(), entry.selected()))
                    .toList());
        } finally {
            // Runs on both paths and frees the scratch buffer, which is only used for measuring.
            buffer.release();
        }
    }

    private static void writePage(RegistryFriendlyByteBuf buffer, IngredientAlternatives page) {
        buffer.writeVarInt(page.total());
        buffer.writeVarInt(page.entries().size());
        for (IngredientAlternatives.Entry entry : page.entries()) {
            buffer.writeVarInt(entry.index());
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, entry.stack());
            // Names longer than 256 characters are cut to 256 so that writeUtf does not throw.
            // readPage reads names back with the same 256 limit.
            buffer.writeUtf(entry.name().length() <= 256 ? entry.name()
                    : entry.name().substring(0, 256), 256);
            buffer.writeBoolean(entry.selected());
        }
    }

    private static IngredientAlternatives readPage(RegistryFriendlyByteBuf buffer) {
        // The total only has to be non-negative, but the entry count is capped at MAX_PAGE_SIZE. A
        // page that claims more entries than its total is rejected: for example, total 3 with 5
        // entries throws.
        int total = count(buffer, Integer.MAX_VALUE);
        int entries = count(buffer, IngredientAlternatives.MAX_PAGE_SIZE);
        if (entries > total) {
            throw new DecoderException("Invalid ingredient page");
        }
        // The capacity comes from the count that was already checked, so a forged header cannot
        // make this list larger than MAX_PAGE_SIZE.
        List<IngredientAlternatives.Entry> values = new ArrayList<>(entries);
        for (int i = 0; i < entries; i++) {
            values.add(new IngredientAlternatives.Entry(count(buffer, Integer.MAX_VALUE),
                    ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer), buffer.readUtf(256), buffer.readBoolean()));
        }
        return new IngredientAlternatives(total, values);
    }

    /**
     * Rejects both negative varints and values above the maximum, and throws a DecoderException so
     * the bad packet fails to decode.
     */
    private static int count(RegistryFriendlyByteBuf buffer, int maximum) {
        int value = buffer.readVarInt();
        if (value < 0 || value > maximum) {
            throw new DecoderException("Invalid ingredient page bounds");
        }
        return value;
    }

    /** Asks the open menu for one page of a slot's alternatives. */
    public record Request(int containerId, int revision, int node, int slot, String query, int offset, int limit)
            implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(id("ingredient_request"));
        /**
         * The id, revision, node and slot fields are read without any check. Only offset and limit
         * go through count. The query is limited to 100 characters on both sides, so a longer
         * query fails when it is encoded.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, request) -> {
            buffer.writeVarInt(request.containerId());
            buffer.writeVarInt(request.revision());
            buffer.writeVarInt(request.node());
            buffer.writeVarInt(request.slot());
            buffer.writeUtf(request.query(), 100);
            buffer.writeVarInt(request.offset());
            buffer.writeVarInt(request.limit());
        }, buffer -> new Request(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readUtf(100), count(buffer, Integer.MAX_VALUE),
                count(buffer, IngredientAlternatives.MAX_PAGE_SIZE)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record Response(int containerId, int revision, int node, int slot, String query, int offset,
            int limit, IngredientAlternatives page) implements CustomPacketPayload {
        public static final Type<Response> TYPE = new Type<>(id("ingredient_alternatives"));
        /**
         * Repeats every field of the request ahead of the page, which lets the client's menu match
         * the response to what it asked for.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of((buffer, response) -> {
            buffer.writeVarInt(response.containerId());
            buffer.writeVarInt(response.revision());
            buffer.writeVarInt(response.node());
            buffer.writeVarInt(response.slot());
            buffer.writeUtf(response.query(), 100);
            buffer.writeVarInt(response.offset());
            buffer.writeVarInt(response.limit());
            writePage(buffer, response.page());
        }, buffer -> new Response(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(),
                buffer.readVarInt(), buffer.readUtf(100), count(buffer, Integer.MAX_VALUE),
                count(buffer, IngredientAlternatives.MAX_PAGE_SIZE), readPage(buffer)));

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("patterncompiler", path);
    }
}
