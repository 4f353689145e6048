/*
 * Defines the compiler's network payloads and how large compiler snapshots are chunked and
 * serialized. Clients send ActionPayload requests, which the server applies only when they match
 * the open menu and its revision. The server streams a CompilerSnapshot as a series of
 * SnapshotPayload chunks through SnapshotTransfer, which measures each row's encoded size with
 * encodedSize and simplifies rows or the header that would not fit the byte budget. Every list
 * writer truncates to a cap, and the matching reader rejects counts above that cap through count.
 * Write and read helpers must therefore stay field-for-field in the same order.
 */
package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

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

public final class CompilerNetworking {
    /**
     * Upper bound on rows in one transfer. SnapshotTransfer never sends rows past this index, and
     * the decoder rejects any start or total above it.
     */
    public static final int MAX_ROWS = 2_048;
    /**
     * Rows carried by one payload. writeSnapshot writes at most this many rows, and readSnapshot
     * rejects any larger count.
     */
    public static final int ROWS_PER_PACKET = 32;
    public static final int ROWS_PER_TICK = 32;
    /**
     * Wall-clock budget for sizing rows in one advance call, which is 2 ms. The first row of a
     * call is exempt from it.
     */
    private static final long SIZING_BUDGET_NANOS = 2_000_000L;
    public static final int MAX_CHOICES = 2_048;
    /**
     * Byte budget for one encoded payload, 512 * 1024 = 524,288 bytes.
     */
    public static final int MAX_PACKET_BYTES = 512 * 1024;

    private CompilerNetworking() {
    }

    public static void register(RegisterPayloadHandlersEvent event) {
        RecipePreviewNetworking.register(event);
        IngredientAlternativesNetworking.register(event);
        TargetStackNetworking.register(event);
        TargetFluidNetworking.register(event);
        ProcessingNetworking.register(event);
        final PayloadRegistrar registrar = event.registrar("6");
        // The action is dropped silently unless the sender is a ServerPlayer whose open menu is a
        // PatternCompilerMenu with the same container id and acceptAction returns true. Because &&
        // short-circuits, acceptAction is never consulted for a mismatched container.
        registrar.playToServer(ActionPayload.TYPE, ActionPayload.CODEC, (payload, context) -> {
            if (context.player() instanceof ServerPlayer player
                    && player.containerMenu instanceof PatternCompilerMenu menu
                    && menu.containerId == payload.containerId()
                    && menu.acceptAction(player, payload.revision(), payload.action())) {
                menu.entity().handleAction(player, payload.action(), payload.node(), payload.argument(), payload.text());
            }
        });
        // Chunks that arrive after the menu closed, or for another container id, are ignored.
        registrar.playToClient(SnapshotPayload.TYPE, SnapshotPayload.CODEC, (payload, context) -> {
            if (context.player().containerMenu instanceof PatternCompilerMenu menu
                    && menu.containerId == payload.containerId()) {
                menu.receiveSnapshot(payload.start(), payload.total(), payload.snapshot());
            }
        });
    }

    /**
     * Starts one bounded, resumable packet transfer that is advanced in row batches.
     */
    public static SnapshotTransfer beginSnapshot(
            final RegistryAccess registries,
            final int containerId,
            final CompilerSnapshot snapshot
    ) {
        return new SnapshotTransfer(registries, containerId, snapshot);
    }

    /**
     * Drains a transfer in one go, ignoring the per-tick pacing. The loop terminates because every
     * advance call consumes at least one row while rows remain, and it marks an empty snapshot
     * complete on its first call.
     */
    public static List<SnapshotPayload> snapshotPackets(
            final RegistryAccess registries,
            final int containerId,
            final CompilerSnapshot snapshot
    ) {
        final List<SnapshotPayload> packets = new ArrayList<>();
        final SnapshotTransfer transfer = beginSnapshot(registries, containerId, snapshot);
        while (!transfer.complete()) {
            transfer.advance(packets::add);
        }
        return List.copyOf(packets);
    }

    /**
     * Encodes into a capped scratch buffer to measure the exact wire size. Output that does not
     * fit reports one byte over the packet budget.
     */
    private static int encodedSize(
            final RegistryAccess registries,
            final Consumer<RegistryFriendlyByteBuf> encoder
    ) {
        // The buffer grows from 1,024 bytes up to MAX_PACKET_BYTES + 1. Writing past that cap
        // makes Netty throw IndexOutOfBoundsException instead of allocating more.
        final RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(
                Unpooled.buffer(1_024, MAX_PACKET_BYTES + 1),
                registries
        );
        try {
            encoder.accept(buffer);
            return buffer.writerIndex();
        } catch (IndexOutOfBoundsException | EncoderException oversizedPreview) {
            // Returning one over the budget makes every caller's "> MAX_PACKET_BYTES" check
            // classify the output as oversized.
            return MAX_PACKET_BYTES + 1;
        } finally {
            // Releases the scratch buffer on every path, including the oversized one.
            buffer.release();
        }
    }

    /**
     * Copies every snapshot field and swaps in the given rows. It is used both to build the empty
     * header and to attach each chunk's rows to that header.
     */
    private static CompilerSnapshot withRows(
            final CompilerSnapshot snapshot,
            final List<RecipeRow> rows
    ) {
        return new CompilerSnapshot(
                snapshot.revision(), snapshot.backend(), snapshot.backends(), snapshot.target(), snapshot.state(),
                snapshot.connected(), snapshot.scanning(), snapshot.encoding(), snapshot.blanks(), snapshot.selected(),
                snapshot.missing(), snapshot.completed(), snapshot.message(), rows,
                snapshot.allowSubstitutions(), snapshot.targetFluid()
        );
    }

    /**
     * Keeps ids, tree links, counts and recipe ids unchanged but replaces every stack with item or
     * fluid plus amount only, and prefixes the detail text. Choices longer than 64 characters
     * become the first 30 characters, "...", and the last 31, which is exactly 64. For example, a
     * 100-character choice keeps characters 0–29 and 69–99.
     */
    private static RecipeRow simplifiedPreview(final RecipeRow row) {
        return new RecipeRow(
                row.id(), row.parentId(), row.depth(), plainPreview(row.target()), plainPreview(row.output()),
                row.inputs().stream().map(CompilerNetworking::plainPreview).toList(),
                row.outputs().stream().map(CompilerNetworking::plainPreview).toList(),
                plainPreview(row.machineIcon()), row.machine(), row.status(),
                "Preview data simplified; encoding uses the exact server recipe. " + row.detail(),
                row.selected(),
                row.choices().stream()
                        .map(choice -> choice.length() <= 64 ? choice
                                : choice.substring(0, 30) + "..." + choice.substring(choice.length() - 31))
                        .toList(),
                row.alternativeCounts(), row.children(), row.recipeId(),
                plainPreview(row.fluidTarget()),
                row.fluidInputs().stream().map(CompilerNetworking::plainPreview).toList(),
                row.fluidOutputs().stream().map(CompilerNetworking::plainPreview).toList(),
                row.sourceRecipeId()
        );
    }

    /**
     * Rebuilds the stack from item and count alone, so any other stack data is left out. An empty
     * stack maps to ItemStack.EMPTY.
     */
    private static ItemStack plainPreview(final ItemStack stack) {
        return stack.isEmpty() ? ItemStack.EMPTY : new ItemStack(stack.getItem(), stack.getCount());
    }

    private static FluidStack plainPreview(final FluidStack stack) {
        return stack.isEmpty() ? FluidStack.EMPTY : new FluidStack(stack.getFluid(), stack.getAmount());
    }

    /**
     * Field order here must match readSnapshot exactly. Strings are cut by string() to the same
     * limits the reader passes to readUtf.
     */
    private static void writeSnapshot(final RegistryFriendlyByteBuf buffer, final CompilerSnapshot snapshot) {
        buffer.writeVarInt(snapshot.revision());
        string(buffer, snapshot.backend(), 128);
        strings(buffer, snapshot.backends(), 8, 128);
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, snapshot.target());
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, snapshot.targetFluid());
        string(buffer, snapshot.state(), 64);
        buffer.writeBoolean(snapshot.connected());
        buffer.writeBoolean(snapshot.scanning());
        buffer.writeBoolean(snapshot.encoding());
        buffer.writeBoolean(snapshot.allowSubstitutions());
        buffer.writeVarInt(snapshot.blanks());
        buffer.writeVarInt(snapshot.selected());
        buffer.writeVarInt(snapshot.missing());
        buffer.writeVarInt(snapshot.completed());
        string(buffer, snapshot.message(), 1_024);
        // Rows beyond ROWS_PER_PACKET are dropped silently. SnapshotTransfer therefore never
        // builds a chunk with more rows than this.
        final int rows = Math.min(ROWS_PER_PACKET, snapshot.rows().size());
        buffer.writeVarInt(rows);
        for (int i = 0; i < rows; i++) {
            writeRow(buffer, snapshot.rows().get(i));
        }
    }

    /**
     * Reads fields in writeSnapshot's order. The row count goes through count, so a chunk claiming
     * more than ROWS_PER_PACKET rows fails decoding with DecoderException.
     */
    private static CompilerSnapshot readSnapshot(final RegistryFriendlyByteBuf buffer) {
        final int revision = buffer.readVarInt();
        final String backend = buffer.readUtf(128);
        final List<String> backends = strings(buffer, 8, 128);
        final ItemStack target = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final FluidStack targetFluid = FluidStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final String state = buffer.readUtf(64);
        final boolean connected = buffer.readBoolean();
        final boolean scanning = buffer.readBoolean();
        final boolean encoding = buffer.readBoolean();
        final boolean allowSubstitutions = buffer.readBoolean();
        final int blanks = buffer.readVarInt();
        final int selected = buffer.readVarInt();
        final int missing = buffer.readVarInt();
        final int completed = buffer.readVarInt();
        final String message = buffer.readUtf(1_024);
        final int size = count(buffer, ROWS_PER_PACKET);
        final List<RecipeRow> rows = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            rows.add(readRow(buffer));
        }
        return new CompilerSnapshot(revision, backend, backends, target, state, connected, scanning, encoding,
                blanks, selected, missing, completed, message, List.copyOf(rows), allowSubstitutions, targetFluid);
    }

    /**
     * Field order here must match readRow. Every list is truncated by its helper to the same cap
     * the reader enforces.
     */
    private static void writeRow(final RegistryFriendlyByteBuf buffer, final RecipeRow row) {
        buffer.writeVarInt(row.id());
        buffer.writeVarInt(row.parentId());
        buffer.writeVarInt(row.depth());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.target());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.output());
        stacks(buffer, row.inputs());
        stacks(buffer, row.outputs());
        ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.machineIcon());
        string(buffer, row.machine(), 256);
        string(buffer, row.status(), 64);
        String detail = row.detail();
        // fluids() writes only the first RecipePreview.MAX_STACKS entries of each fluid list, so
        // an explanatory note is added to the detail text. If the text already begins with the
        // simplified-preview prefix, that prefix is kept at the front.
        if (row.fluidInputs().size() > RecipePreview.MAX_STACKS || row.fluidOutputs().size() > RecipePreview.MAX_STACKS) {
            final String prefix = detail.startsWith("Preview data simplified;")
                    ? "Preview data simplified; "
                    : "";
            detail = prefix + "Preview limited to 81 fluid resources per section. " + detail;
        }
        // Detail is cut to 1,024 characters, so prepended notes can push the end of the original
        // text off.
        string(buffer, detail, 1_024);
        buffer.writeBoolean(row.selected());
        strings(buffer, row.choices(), MAX_CHOICES, 256);
        integers(buffer, row.alternativeCounts(), RecipePreview.MAX_STACKS);
        integers(buffer, row.children(), MAX_CHOICES);
        // Recipe ids are written with writeUtf directly rather than through string(), so they are
        // not shortened first.
        buffer.writeUtf(row.recipeId(), Short.MAX_VALUE);
        FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, row.fluidTarget());
        fluids(buffer, row.fluidInputs());
        fluids(buffer, row.fluidOutputs());
        buffer.writeUtf(row.sourceRecipeId(), Short.MAX_VALUE);
    }

    /**
     * The remaining fields are read inline as constructor arguments. Java evaluates arguments left
     * to right, so the reads follow writeRow's order from selected onward.
     */
    private static RecipeRow readRow(final RegistryFriendlyByteBuf buffer) {
        final int id = buffer.readVarInt();
        final int parent = buffer.readVarInt();
        final int depth = buffer.readVarInt();
        final ItemStack target = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final ItemStack output = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final List<ItemStack> inputs = stacks(buffer);
        final List<ItemStack> outputs = stacks(buffer);
        final ItemStack icon = ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer);
        final String machine = buffer.readUtf(256);
        final String status = buffer.readUtf(64);
        final String detail = buffer.readUtf(1_024);
        final boolean selected = buffer.readBoolean();
        return new RecipeRow(id, parent, depth, target, output, inputs, outputs, icon, machine, status, detail,
                selected, strings(buffer, MAX_CHOICES, 256), integers(buffer, RecipePreview.MAX_STACKS), integers(buffer, MAX_CHOICES),
                buffer.readUtf(Short.MAX_VALUE), FluidStack.OPTIONAL_STREAM_CODEC.decode(buffer), fluids(buffer),
                fluids(buffer), buffer.readUtf(Short.MAX_VALUE));
    }

    /**
     * Public writer that sends at most RecipePreview.MAX_STACKS fluids and silently drops the
     * rest. It pairs with the reader below.
     */
    public static void fluids(final RegistryFriendlyByteBuf buffer, final List<FluidStack> values) {
        final int size = Math.min(RecipePreview.MAX_STACKS, values.size());
        buffer.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            FluidStack.OPTIONAL_STREAM_CODEC.encode(buffer, values.get(i));
        }
    }

    /**
     * Rejects a count above RecipePreview.MAX_STACKS before allocating, then returns an immutable
     * list.
     */
    public static List<FluidStack> fluids(final RegistryFriendlyByteBuf buffer) {
        final int size = count(buffer, RecipePreview.MAX_STACKS);
        final ArrayList<FluidStack> values = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            values.add(FluidStack.OPTIONAL_STREAM_CODEC.decode(buffer));
        }
        return List.copyOf(values);
    }

    /**
     * Same truncation rule as the fluid writer, applied to item stacks.
     */
    private static void stacks(final RegistryFriendlyByteBuf buffer, final List<ItemStack> stacks) {
        final int size = Math.min(RecipePreview.MAX_STACKS, stacks.size());
        buffer.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            ItemStack.OPTIONAL_STREAM_CODEC.encode(buffer, stacks.get(i));
        }
    }

    private static List<ItemStack> stacks(final RegistryFriendlyByteBuf buffer) {
        final int size = count(buffer, RecipePreview.MAX_STACKS);
        List<ItemStack> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(ItemStack.OPTIONAL_STREAM_CODEC.decode(buffer));
        }
        return List.copyOf(result);
    }

    /**
     * Caps both the number of strings (maxSize) and the length of each one (maxLength). The reader
     * must be called with the same two limits.
     */
    private static void strings(
            final RegistryFriendlyByteBuf buffer,
            final List<String> strings,
            final int maxSize,
            final int maxLength
    ) {
        final int size = Math.min(maxSize, strings.size());
        buffer.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            string(buffer, strings.get(i), maxLength);
        }
    }

    private static List<String> strings(
            final RegistryFriendlyByteBuf buffer,
            final int maxSize,
            final int maxLength
    ) {
        final int size = count(buffer, maxSize);
        List<String> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(buffer.readUtf(maxLength));
        }
        return List.copyOf(result);
    }

    private static void integers(
            final RegistryFriendlyByteBuf buffer,
            final List<Integer> values,
            final int maxSize
    ) {
        final int size = Math.min(maxSize, values.size());
        buffer.writeVarInt(size);
        for (int i = 0; i < size; i++) {
            buffer.writeVarInt(values.get(i));
        }
    }

    private static List<Integer> integers(final RegistryFriendlyByteBuf buffer, final int maxSize) {
        final int size = count(buffer, maxSize);
        List<Integer> result = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            result.add(buffer.readVarInt());
        }
        return List.copyOf(result);
    }

    /**
     * Cuts the value to at most length characters, the same bound the readers pass to readUtf for
     * this field.
     */
    private static void string(
            final RegistryFriendlyByteBuf buffer,
            final String value,
            final int length
    ) {
        buffer.writeUtf(value.length() > length ? value.substring(0, length) : value, length);
    }

    /**
     * Rejects negative or over-cap sizes from a malformed varint before any list is sized. This
     * keeps a bad count from driving a large ArrayList allocation.
     */
    private static int count(final RegistryFriendlyByteBuf buffer, final int maximum) {
        final int size = buffer.readVarInt();
        if (size < 0 || size > maximum) {
            throw new DecoderException("Invalid compiler list size: " + size);
        }
        return size;
    }

    private static ResourceLocation id(final String path) {
        return ResourceLocation.fromNamespaceAndPath("patterncompiler", path);
    }

    /**
     * Client request carrying the container id and the snapshot revision it was issued against.
     * The server handler checks both through the open menu before acting.
     */
    public record ActionPayload(
            int containerId,
            int revision,
            CompilerAction action,
            int node,
            int argument,
            String text
    ) implements CustomPacketPayload {
        public static final Type<ActionPayload> TYPE = new Type<>(id("action"));
        public static final StreamCodec<RegistryFriendlyByteBuf, ActionPayload> CODEC = StreamCodec.of(
                (buffer, packet) -> {
                    buffer.writeVarInt(packet.containerId());
                    buffer.writeVarInt(packet.revision());
                    // writeEnum sends the constant's ordinal, so reordering CompilerAction
                    // constants changes what existing ordinals decode to.
                    buffer.writeEnum(packet.action());
                    buffer.writeVarInt(packet.node());
                    buffer.writeVarInt(packet.argument());
                    buffer.writeUtf(packet.text(), Short.MAX_VALUE);
                },
                buffer -> new ActionPayload(
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readEnum(CompilerAction.class),
                        buffer.readVarInt(),
                        buffer.readVarInt(),
                        buffer.readUtf(Short.MAX_VALUE)
                )
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One chunk of a snapshot transfer. start is the index of the chunk's first row in the full
     * row list, and total is the transfer's row count, which is capped at MAX_ROWS.
     */
    public record SnapshotPayload(
            int containerId,
            int start,
            int total,
            CompilerSnapshot snapshot
    ) implements CustomPacketPayload {
        public static final Type<SnapshotPayload> TYPE = new Type<>(id("snapshot"));
        public static final StreamCodec<RegistryFriendlyByteBuf, SnapshotPayload> CODEC = StreamCodec.of(
                (buffer, packet) -> {
                    buffer.writeVarInt(packet.containerId());
                    buffer.writeVarInt(packet.start());
                    buffer.writeVarInt(packet.total());
                    writeSnapshot(buffer, packet.snapshot());
                },
                buffer -> {
                    // start and total must each lie in 0..MAX_ROWS, and the chunk must fit inside
                    // total. For example, with total 100 and start 96, four rows pass but five
                    // give 101 > 100 and are rejected.
                    final int containerId = buffer.readVarInt();
                    final int start = count(buffer, MAX_ROWS);
                    final int total = count(buffer, MAX_ROWS);
                    final CompilerSnapshot snapshot = readSnapshot(buffer);
                    if (start > total || start + snapshot.rows().size() > total) {
                        throw new DecoderException("Invalid snapshot chunk");
                    }
                    return new SnapshotPayload(containerId, start, total, snapshot);
                }
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * One resumable snapshot transfer, split into size-bounded packets over several calls.
     */
    public static final class SnapshotTransfer {
        private final RegistryAccess registries;
        private final int containerId;
        private final CompilerSnapshot source;
        /**
         * Row count actually transferred, which is the source's count capped at MAX_ROWS.
         */
        private final int total;
        /**
         * Source snapshot with no rows, possibly with a simplified target. It is built lazily on
         * the first advance and shared by every chunk.
         */
        private CompilerSnapshot header;
        /**
         * Encoded size of a row-less payload. It is the fixed cost every chunk pays before its
         * rows.
         */
        private int headerBytes;
        /**
         * Index of the next source row to size. It is also what rowsProcessed reports.
         */
        private int cursor;
        private boolean complete;

        private SnapshotTransfer(
                final RegistryAccess registries,
                final int containerId,
                final CompilerSnapshot snapshot
        ) {
            this.registries = registries;
            this.containerId = containerId;
            source = snapshot;
            total = Math.min(MAX_ROWS, snapshot.rows().size());
        }

        public int graphRevision() {
            return source.revision();
        }

        public int rowsProcessed() {
            return cursor;
        }

        public boolean complete() {
            return complete;
        }

        /**
         * Sizes up to ROWS_PER_TICK rows within the time budget, packs them greedily into payloads
         * under the byte budget, and sends each payload through send. Payloads can flush mid-call,
         * and any partial batch is flushed at the end of the call. Callers repeat advance until
         * complete is true.
         */
        public void advance(final Consumer<SnapshotPayload> send) {
            if (complete) {
                return;
            }
            final long started = System.nanoTime();
            if (header == null) {
                prepareHeader();
            }
            final List<RecipeRow> rows = new ArrayList<>(ROWS_PER_PACKET);
            int start = cursor;
            int bytes = headerBytes;
            // processed == 0 bypasses the time check, so each call makes progress on at least one
            // row. Later rows stop once 2 ms have passed or ROWS_PER_TICK rows were sized.
            for (int processed = 0;
                    cursor < total && processed < ROWS_PER_TICK
                            && (processed == 0 || System.nanoTime() - started < SIZING_BUDGET_NANOS);
                    processed++) {
                final RecipeRow original = source.rows().get(cursor);
                // Measures the row alone. The chunk's total is then the header bytes plus the
                // running row bytes.
                int rowBytes = encodedSize(registries, buffer -> writeRow(buffer, original));
                RecipeRow row = original;
                // A row that cannot share a packet even with just the header is replaced by its
                // simplified preview and re-measured.
                if (headerBytes + rowBytes > MAX_PACKET_BYTES) {
                    row = simplifiedPreview(original);
                    final RecipeRow simplified = row;
                    rowBytes = encodedSize(registries, buffer -> writeRow(buffer, simplified));
                }
                if (headerBytes + rowBytes > MAX_PACKET_BYTES) {
                    // Thrown before cursor advances, so the transfer stays incomplete at this row.
                    throw new IllegalStateException("Compiler preview exceeds packet budget");
                }
                // Flushes the current batch before adding a row that would overflow it. For
                // example, with a 10,000-byte header and 200,000-byte rows, two rows total 410,000
                // bytes, and a third would reach 610,000 > 524,288, so two rows are sent and the
                // third starts a new batch. With ROWS_PER_TICK equal to ROWS_PER_PACKET, the
                // row-count branch is not reached within one call.
                if (!rows.isEmpty() && (rows.size() == ROWS_PER_PACKET
                        || bytes + rowBytes > MAX_PACKET_BYTES)) {
                    send.accept(new SnapshotPayload(
                            containerId, start, total, withRows(header, List.copyOf(rows))
                    ));
                    // Moves the next chunk's start index past the rows just sent, keeping start +
                    // rows within total on the decoder side.
                    start += rows.size();
                    rows.clear();
                    bytes = headerBytes;
                }
                rows.add(row);
                bytes += rowBytes;
                cursor++;
            }
            // An empty snapshot still sends one header-only payload so the client receives the
            // header and total 0.
            if (!rows.isEmpty() || total == 0) {
                send.accept(new SnapshotPayload(
                        containerId, start, total, withRows(header, List.copyOf(rows))
                ));
            }
            // For an empty snapshot, cursor and total are both 0, so the first call completes the
            // transfer.
            complete = cursor == total;
        }

        /**
         * The header is measured with start set to MAX_ROWS. A varint of 2,048 takes two bytes and
         * every valid start is at most 2,048, so the measured size is an upper bound for any
         * chunk's header.
         */
        private void prepareHeader() {
            header = withRows(source, List.of());
            headerBytes = encodedSize(registries, buffer -> SnapshotPayload.CODEC.encode(
                    buffer, new SnapshotPayload(containerId, MAX_ROWS, total, header)
            ));
            // Oversized headers are reduced to plain target previews before row pagination.
            if (headerBytes > MAX_PACKET_BYTES / 8) {
                // Only the target item and fluid are reduced to plain previews, with a note
                // prepended to the message. The other header fields are kept unchanged.
                header = new CompilerSnapshot(
                        header.revision(), header.backend(), header.backends(),
                        plainPreview(header.target()), header.state(), header.connected(),
                        header.scanning(), header.encoding(), header.blanks(), header.selected(),
                        header.missing(), header.completed(),
                        "Target preview simplified; encoding uses exact server data. " + header.message(),
                        List.of(), header.allowSubstitutions(), plainPreview(header.targetFluid())
                );
                headerBytes = encodedSize(registries, buffer -> SnapshotPayload.CODEC.encode(
                        buffer, new SnapshotPayload(containerId, MAX_ROWS, total, header)
                ));
            }
            // The threshold above is MAX_PACKET_BYTES / 8 = 65,536 bytes. Even the simplified
            // header must fit the full budget, or no chunk can be built.
            if (headerBytes > MAX_PACKET_BYTES) {
                throw new IllegalStateException("Compiler preview header exceeds packet budget");
            }
        }
    }
}
