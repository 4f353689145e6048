/*
 * Lets a client ask the server for the recipe preview of one node and choice in an open pattern
 * compiler menu, and lets the server answer with that preview. Both handlers act only when the
 * player's open menu is a PatternCompilerMenu whose container id matches the payload, and they
 * pass the revision through to the menu. The reader checks every value in the same fixed order
 * that writePreview uses. boundedPreview test-encodes a preview into a capped buffer before
 * sending. If it does not fit, it tries a copy with data components removed, then a near-empty
 * preview.
 */
package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.recipe.RecipeKind;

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
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class RecipePreviewNetworking {
    /**
     * 128 KiB is 131072 bytes. fits caps its trial buffer at 131040, which leaves room for the
     * response's four leading varints (at most 20 bytes).
     */
    public static final int MAX_PREVIEW_BYTES = 128 * 1024;

    private RecipePreviewNetworking() {}

    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("6");
        // Runs on the server. Requests are dropped if the sender is not a ServerPlayer, if another
        // menu is open, or if the container id is stale.
        registrar.playToServer(Request.TYPE, Request.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof PatternCompilerMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.handlePreviewRequest(player, payload.revision(), payload.node(), payload.choice());
            }
        });
        // Runs on the client. It drops responses for a menu that has since been closed or
        // replaced.
        registrar.playToClient(Response.TYPE, Response.CODEC, (payload, context) -> {
            if (context.player().containerMenu instanceof PatternCompilerMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.receivePreview(payload.revision(), payload.node(), payload.choice(), payload.preview());
            }
        });
    }

    /**
     * Tries up to three versions in order and returns the first that fits. The exact preview comes
     * first, so component data is removed only when it has to be.
     */
    public static RecipePreview boundedPreview(RegistryAccess registries, RecipePreview preview) {
        if (fits(registries, preview)) return preview;
        // Keeps each item and fluid with its amount but drops its components. Grid size,
        // alternative counts and selection reason stay the same. The added detail prefix is still
        // cut to 1024 characters when written.
        RecipePreview plain = new RecipePreview(preview.recipeId(), preview.kind(), preview.width(), preview.height(),
                preview.machine(), plain(preview.machineIcon()),
                preview.inputs().stream().map(RecipePreviewNetworking::plain).toList(),
                preview.outputs().stream().map(RecipePreviewNetworking::plain).toList(),
                preview.remainders().stream().map(RecipePreviewNetworking::plain).toList(), preview.alternativeCounts(),
                "Preview components simplified; encoding uses exact server data. " + preview.detail(),
                preview.selectionReason(),
                preview.fluidInputs().stream().map(RecipePreviewNetworking::plain).toList(),
                preview.fluidOutputs().stream().map(RecipePreviewNetworking::plain).toList());
        if (fits(registries, plain)) return plain;
        // Last resort, returned without another size check: zero grid size, an empty icon and
        // empty item and count lists.
        return new RecipePreview(preview.recipeId(), preview.kind(), 0, 0, preview.machine(), ItemStack.EMPTY, List.of(), List.of(), List.of(), List.of(),
                "This recipe's preview is too large to display. Encoding uses the exact server recipe.",
                preview.selectionReason());
    }

    // The bounded buffer capacity makes oversized previews fail while encoding.
    private static boolean fits(RegistryAccess registries, RecipePreview preview) {
        // Starts at 1024 bytes and grows on demand up to the cap. Writing past the cap throws
        // IndexOutOfBoundsException, which fits treats as "too large".
        var buffer = new RegistryFriendlyByteBuf(Unpooled.buffer(1024, MAX_PREVIEW_BYTES - 32), registries);
        try {
            writePreview(buffer, preview);
            return true;
        } catch (IndexOutOfBoundsException | EncoderException oversized) {
            return false;
        } finally {
            // Released in finally so the buffer is freed whether the trial succeeds or fails.
            buffer.release();
        }
    }

    /**
     * Keeps only the item and count. An empty stack maps to the shared EMPTY instance.
     */
    private static ItemStack plain(ItemStack stack) {
        return stack.isEmpty() ? ItemStack.EMPTY : new ItemStack(stack.getItem(), stack.getCount());
    }

    private static FluidStack plain(FluidStack stack) {
        return stack.isEmpty() ? FluidStack.EMPTY : new FluidStack(stack.getFluid(), stack.getAmount());
    }

    /**
     * Field order here must match readPreview exactly, since nothing tags the fields. The reader
     * accepts width and height only from 0 to 9.
     */
    private static void writePreview(RegistryFriendlyByteBuf buffer, RecipePreview preview) {
        buffer.writeUtf(preview.recipeId(), Short.MAX_VALUE);
        buffer.writeEnum(preview.kind());
        buffer.writeVarInt(preview.width());
        buffer.writeVarInt(preview.height());
        string(buffer, preview.machine(), 256);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, preview.machineIcon());
        stacks(buffer, preview.inputs());
        stacks(buffer, preview.outputs());
        stacks(buffer, preview.remainders());
        buffer.writeVarInt(preview.alternativeCounts().size());
        // Each count is a varint. The reader rejects negative values and more than
        // RecipePreview.MAX_STACKS entries.
        for (int count : preview.alternativeCounts()) buffer.writeVarInt(count);
        string(buffer, preview.detail(), 1024);
        string(buffer, preview.selectionReason(), 1024);
        CompilerNetworking.fluids(buffer, preview.fluidInputs());
        CompilerNetworking.fluids(buffer, preview.fluidOutputs());
    }

    /**
     * count throws DecoderException for any size outside its range, so a malformed packet fails to
     * decode instead of allocating a huge list.
     */
    private static RecipePreview readPreview(RegistryFriendlyByteBuf buffer) {
        String id = buffer.readUtf(Short.MAX_VALUE);
        RecipeKind kind = buffer.readEnum(RecipeKind.class);
        int width = count(buffer, 9);
        int height = count(buffer, 9);
        String machine = buffer.readUtf(256);
        ItemStack icon = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        List<ItemStack> inputs = stacks(buffer);
        List<ItemStack> outputs = stacks(buffer);
        List<ItemStack> remainders = stacks(buffer);
        int alternatives = count(buffer, RecipePreview.MAX_STACKS);
        List<Integer> counts = new ArrayList<>(alternatives);
        // With Integer.MAX_VALUE as the limit, only negative counts are rejected.
        for (int index = 0; index < alternatives; index++) counts.add(count(buffer, Integer.MAX_VALUE));
        // Java evaluates arguments left to right, so detail, selection reason, fluid inputs and
        // fluid outputs are read in the order they were written.
        return new RecipePreview(id, kind, width, height, machine, icon, inputs, outputs, remainders, counts,
                buffer.readUtf(1024), buffer.readUtf(1024), CompilerNetworking.fluids(buffer), CompilerNetworking.fluids(buffer));
    }

    private static void stacks(RegistryFriendlyByteBuf buffer, List<ItemStack> stacks) {
        buffer.writeVarInt(stacks.size());
        for (ItemStack stack : stacks) ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stack);
    }

    private static List<ItemStack> stacks(RegistryFriendlyByteBuf buffer) {
        int size = count(buffer, RecipePreview.MAX_STACKS);
        List<ItemStack> stacks = new ArrayList<>(size);
        for (int index = 0; index < size; index++) stacks.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
        // Returns an unmodifiable copy.
        return List.copyOf(stacks);
    }

    private static void string(RegistryFriendlyByteBuf buffer, String value, int maxLength) {
        // Cuts by character count before writing, so a 1500-character detail is sent as its first
        // 1024 characters.
        buffer.writeUtf(value.length() > maxLength ? value.substring(0, maxLength) : value, maxLength);
    }

    private static int count(RegistryFriendlyByteBuf buffer, int maximum) {
        int value = buffer.readVarInt();
        // A decoded width of 10 against a maximum of 9, or any negative value, throws here.
        if (value < 0 || value > maximum) throw new DecoderException("Invalid recipe preview size");
        return value;
    }

    /**
     * Sent by the client as four varints: container id, revision, node and choice.
     */
    public record Request(int containerId, int revision, int node, int choice) implements CustomPacketPayload {
        public static final Type<Request> TYPE = new Type<>(id("recipe_preview_request"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Request> CODEC = StreamCodec.of((buffer, request) -> {
            buffer.writeVarInt(request.containerId());
            buffer.writeVarInt(request.revision());
            buffer.writeVarInt(request.node());
            buffer.writeVarInt(request.choice());
        }, buffer -> new Request(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt()));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    /**
     * Repeats the request's id, revision, node and choice so the client can match the preview to
     * the menu it is showing.
     */
    public record Response(int containerId, int revision, int node, int choice, RecipePreview preview) implements CustomPacketPayload {
        public static final Type<Response> TYPE = new Type<>(id("recipe_preview"));
        public static final StreamCodec<RegistryFriendlyByteBuf, Response> CODEC = StreamCodec.of((buffer, response) -> {
            buffer.writeVarInt(response.containerId());
            buffer.writeVarInt(response.revision());
            buffer.writeVarInt(response.node());
            buffer.writeVarInt(response.choice());
            writePreview(buffer, response.preview());
        }, buffer -> new Response(buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), buffer.readVarInt(), readPreview(buffer)));
        @Override public Type<? extends CustomPacketPayload> type() { return TYPE; }
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("patterncompiler", path);
    }
}
