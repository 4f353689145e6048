/*
 * Container menu for a compiler block, built on the server with its block entity and on the client
 * from a block position with no entity. Both sides lay out the machine slots first, then 27 player
 * inventory slots and 9 hotbar slots. Redstone mode and two energy figures reach the client as
 * five 16-bit data words. The server streams snapshots to the client in chunks from
 * broadcastChanges, and the client rebuilds them in receiveSnapshot. Recipe previews and
 * ingredient pages are fetched by request and response. Each request and response carries the
 * snapshot revision, and replies for another revision are dropped.
 */
package com.jalvedex.patterncompiler.menu;

import com.jalvedex.patterncompiler.Config;
import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.block.CompilerInventory;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.block.RedstoneMode;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.CompilerNetworking;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.IngredientAlternatives;
import com.jalvedex.patterncompiler.network.IngredientAlternativesNetworking;
import com.jalvedex.patterncompiler.network.ProcessingNetworking;
import com.jalvedex.patterncompiler.network.RecipePreview;
import com.jalvedex.patterncompiler.network.RecipePreviewNetworking;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.jalvedex.patterncompiler.network.TargetFluidNetworking;
import com.jalvedex.patterncompiler.network.TargetStackNetworking;
import com.jalvedex.patterncompiler.pattern.PatternBackendRegistry;
import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.DataSlot;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.SlotItemHandler;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Code branches on entity: non-null means the server copy, which reads live block state, and null
 * means the client copy, which reads synced words and the last received snapshot.
 */
public final class PatternCompilerMenu extends AbstractContainerMenu {
    /**
     * Machine slots take indices 0 to MACHINE_SLOTS - 1 of this.slots, so any index at or above
     * this is a player slot.
     */
    private static final int MACHINE_SLOTS = CompilerInventory.SIZE;
    private final Inventory playerInventory;
    private final ItemStackHandler inventory;
    private final PatternCompilerBlockEntity entity;
    private final BlockPos position;
    /**
     * Client-side copy of the five synced words: redstone ordinal, low and high halves of stored
     * energy, then low and high halves of energy per pattern.
     */
    private final int[] machineData = new int[5];
    /**
     * On the client this is the last fully assembled snapshot; on the server it is the last
     * snapshot begun for sending. Its revision stamps every outgoing request.
     */
    private CompilerSnapshot snapshot = CompilerSnapshot.empty();
    /**
     * Header chunk of a snapshot still being assembled, with its collected rows and expected row
     * count below.
     */
    private CompilerSnapshot pendingSnapshot;
    private final List<RecipeRow> pendingRows = new ArrayList<>();
    private int pendingTotal;
    /**
     * MIN_VALUE means nothing has been sent yet, which lets the first snapshot skip the 4-tick
     * gap.
     */
    private int lastSentRevision = Integer.MIN_VALUE;
    private int lastSentTick = Integer.MIN_VALUE;
    /**
     * Transfer in progress, advanced once per server tick until complete.
     */
    private CompilerNetworking.SnapshotTransfer outgoingSnapshot;
    private int outgoingRevision;
    private int lastTransferTick = Integer.MIN_VALUE;
    /**
     * Server tick and count behind the per-tick action budget in acceptAction.
     */
    private int actionTick = Integer.MIN_VALUE;
    private int actionsThisTick;
    /**
     * Insertion order lets cachePreview evict the oldest entry first.
     */
    private final LinkedHashMap<Long, RecipePreview> recipePreviews = new LinkedHashMap<>();
    private int previewRevision = Integer.MIN_VALUE;
    private int previewServerTick = Integer.MIN_VALUE;
    private long lastPreviewKey = Long.MIN_VALUE;
    // Far in the past, but subtracting it from a tick count cannot overflow.
    private long lastPreviewRequestTick = -4_611_686_018_427_387_904L;
    /**
     * Outstanding ingredient query and the matching reply, if one has arrived.
     */
    private IngredientAlternativesNetworking.Request ingredientRequest;
    private IngredientAlternativesNetworking.Response ingredientResponse;
    private long ingredientRequestTick = -4_611_686_018_427_387_904L;
    /**
     * Server tick of the last answered ingredient request, allowing one lookup per tick.
     */
    private int ingredientServerTick = Integer.MIN_VALUE;

    /**
     * Returns the cached page when the reply matches the current arguments and revision; otherwise
     * the client sends at most one request every 3 ticks and returns null until receiveIngredients
     * stores a reply. Example: last send at tick 98, calls at 99 and 100 send nothing, and a call
     * at 101 sends again.
     */
    public IngredientAlternatives ingredientAlternatives(int node, int slot, String query, int offset, int limit) {
        var request = new IngredientAlternativesNetworking.Request(this.containerId,
                this.snapshot.revision(), node, slot, query, offset, limit);
        // Any change of query, page or revision drops the old reply so a stale page is never
        // returned.
        if (!request.equals(this.ingredientRequest)) {
            this.ingredientRequest = request;
            this.ingredientResponse = null;
        }
        if (this.ingredientResponse != null) {
            return this.ingredientResponse.page();
        }
        // No requests go out while the snapshot reports scanning, and the server side never gets a
        // reply here.
        if (this.playerInventory.player.level().isClientSide() && !this.snapshot.scanning()) {
            long now = this.playerInventory.player.tickCount;
            if (now - this.ingredientRequestTick >= 3L) {
                PacketDistributor.sendToServer(request);
                this.ingredientRequestTick = now;
            }
            return null;
        }
        return null;
    }

    /**
     * Rejects out-of-range arguments, queries over 100 characters and page sizes outside 1 to
     * MAX_PAGE_SIZE. acceptAction then also requires the revision to equal the entity's action
     * revision for this graph action.
     */
    public void handleIngredientRequest(ServerPlayer player, IngredientAlternativesNetworking.Request request) {
        if (this.entity == null || player.containerMenu != this || request.node() < 0 || request.slot() < 0
                || request.offset() < 0 || request.limit() < 1 || request.limit() > IngredientAlternatives.MAX_PAGE_SIZE
                || request.query().length() > 100
                || !this.acceptAction(player, request.revision(), CompilerAction.CHOOSE_INGREDIENT)) {
            return;
        }
        var now = player.server.getTickCount();
        // A second request in the same tick is ignored without reply; the client's 3-tick throttle
        // resends it later.
        if (now == this.ingredientServerTick) {
            return;
        }
        this.ingredientServerTick = now;
        var page = this.entity.ingredientAlternatives(request.node(), request.slot(), request.query(),
                request.offset(), request.limit());
        // A null page gets no reply, so the client keeps waiting and retrying.
        if (page == null) {
            return;
        }
        // Every request field is echoed so the client can match the reply to its outstanding
        // request.
        PacketDistributor.sendToPlayer(player, new IngredientAlternativesNetworking.Response(this.containerId,
                request.revision(), request.node(), request.slot(), request.query(), request.offset(),
                request.limit(), IngredientAlternativesNetworking.boundedPage(player.registryAccess(), page)));
    }

    /**
     * Rebuilds a request from the echoed fields and keeps the reply only if it equals the
     * outstanding request, so replies to older queries or pages are discarded.
     */
    public void receiveIngredients(IngredientAlternativesNetworking.Response response) {
        if (response.revision() != this.snapshot.revision() || this.ingredientRequest == null) return;
        var request = new IngredientAlternativesNetworking.Request(response.containerId(),
                response.revision(), response.node(), response.slot(), response.query(),
                response.offset(), response.limit());
        if (request.equals(this.ingredientRequest)) this.ingredientResponse = response;
    }

    /**
     * Serves from the per-revision cache. On a miss the client sends a request when 3 ticks have
     * passed, but repeats the same key only after 20 ticks. Example: key K sent at tick 50; K
     * again at 55 is held back, a different key at 53 goes out, and K goes out again at 70.
     */
    public RecipePreview previewRecipe(int node, int choice) {
        this.usePreviewRevision(this.snapshot.revision());
        var key = previewKey(node, choice);
        var cached = this.recipePreviews.get(key);
        if (cached != null) return cached;
        // The server copy never requests; negative node or choice is never requested.
        if (!this.playerInventory.player.level().isClientSide() || this.snapshot.scanning()
                || node < 0 || choice < 0) return null;
        long now = this.playerInventory.player.tickCount;
        if (now - this.lastPreviewRequestTick >= 3L
                && (key != this.lastPreviewKey || now - this.lastPreviewRequestTick >= 20L)) {
            PacketDistributor.sendToServer(new RecipePreviewNetworking.Request(
                    this.containerId, this.snapshot.revision(), node, choice));
            this.lastPreviewKey = key;
            this.lastPreviewRequestTick = now;
        }
        return null;
    }

    /**
     * Requires a current action revision, a valid open menu, one preview per server tick and a
     * passing acceptAction. Previews are cached here too, so repeated requests skip recomputation.
     */
    public void handlePreviewRequest(ServerPlayer player, int revision, int node, int choice) {
        if (this.entity == null || node < 0 || choice < 0
                || revision != this.entity.actionRevision() || !this.stillValid(player)
                || player.containerMenu != this) return;
        var now = player.server.getTickCount();
        if (now == this.previewServerTick
                || !this.acceptAction(player, revision, CompilerAction.CHOOSE_RECIPE)) {
            return;
        }
        this.previewServerTick = now;
        this.usePreviewRevision(revision);
        var key = previewKey(node, choice);
        var preview = this.recipePreviews.get(key);
        if (preview == null) {
            preview = this.entity.previewRecipe(node, choice);
            if (preview == null) return;
            // The bounded form is what gets cached, so later cache hits send the same trimmed
            // preview.
            preview = RecipePreviewNetworking.boundedPreview(player.registryAccess(), preview);
            this.cachePreview(key, preview);
        }
        PacketDistributor.sendToPlayer(player, new RecipePreviewNetworking.Response(
                this.containerId, revision, node, choice, preview));
    }

    /**
     * Accepts a preview only for the current revision and only when node is a shown row id and
     * choice indexes into that row's choices.
     */
    public void receivePreview(int revision, int node, int choice, RecipePreview preview) {
        if (revision != this.snapshot.revision() || choice < 0 || this.snapshot.rows().stream()
                .noneMatch(row -> row.id() == node && choice < row.choices().size())) return;
        this.usePreviewRevision(revision);
        this.cachePreview(previewKey(node, choice), preview);
    }

    /**
     * On a revision change, clears cached previews and resets throttle state so the first request
     * for the new revision is sent at once.
     */
    private void usePreviewRevision(int revision) {
        if (this.previewRevision == revision) return;
        this.previewRevision = revision;
        this.recipePreviews.clear();
        this.lastPreviewKey = Long.MIN_VALUE;
        this.lastPreviewRequestTick = -4_611_686_018_427_387_904L;
    }

    /**
     * Caps the cache at 64 entries by removing the oldest inserted key; re-putting an existing key
     * keeps its place and does not grow the map.
     */
    private void cachePreview(long key, RecipePreview preview) {
        this.recipePreviews.put(key, preview);
        if (this.recipePreviews.size() > 64) {
            this.recipePreviews.remove(this.recipePreviews.keySet().iterator().next());
        }
    }

    /**
     * Packs node into the high 32 bits and choice into the low 32; the mask stops a negative
     * choice from sign-extending over node. Example: node 3, choice 5 gives 0x0000_0003_0000_0005.
     */
    private static long previewKey(int node, int choice) {
        return ((long) node << 32) | (choice & 0xffff_ffffL);
    }

    /**
     * Client constructor: the block position comes from the open-menu buffer and there is no
     * entity.
     */
    public PatternCompilerMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        this(id, playerInventory, null, buffer.readBlockPos());
    }

    public PatternCompilerMenu(int id, Inventory playerInventory, PatternCompilerBlockEntity entity) {
        this(id, playerInventory, entity, entity.getBlockPos());
    }

    /**
     * The client gets an empty handler of MACHINE_SLOTS slots, filled by normal slot sync.
     */
    private PatternCompilerMenu(int id, Inventory playerInventory, PatternCompilerBlockEntity entity, BlockPos position) {
        super(PatternCompiler.COMPILER_MENU.get(), id);
        this.playerInventory = playerInventory;
        this.entity = entity;
        this.position = position;
        this.inventory = entity == null ? new ItemStackHandler(MACHINE_SLOTS) : entity.inventory();
        // Each 32-bit value is split into two 16-bit words. Example: energy 70000 is sent as low
        // word 4464 and high word 1.
        for (var index = 0; index < this.machineData.length; index++) {
            final var word = index;
            this.addDataSlot(new DataSlot() {
                @Override
                public int get() {
                    // On the client, get returns the last word received through set.
                    if (entity == null) return machineData[word];
                    return switch (word) {
                        case 0 -> entity.redstoneMode().ordinal();
                        case 1 -> entity.energy().getEnergyStored() & 0xFFFF;
                        // Unsigned shift keeps the high half free of sign bits.
                        case 2 -> entity.energy().getEnergyStored() >>> 16;
                        case 3 -> Config.ENERGY_PER_PATTERN.get() & 0xFFFF;
                        default -> Config.ENERGY_PER_PATTERN.get() >>> 16;
                    };
                }

                @Override
                public void set(int value) {
                    // Masking to 16 bits removes any sign extension on the received value.
                    machineData[word] = value & 0xFFFF;
                }
            });
        }
        // Builds the initial layout for height 324; the client screen may later rebuild it through
        // configureLayout.
        this.createSlots(324, false);
    }

    public PatternCompilerBlockEntity entity() {
        return this.entity;
    }

    public CompilerSnapshot snapshot() {
        return this.snapshot;
    }

    public RedstoneMode redstoneMode() {
        return this.entity != null ? this.entity.redstoneMode()
                : RedstoneMode.values()[Math.min(this.machineData[0], RedstoneMode.values().length - 1)];
    }

    public int storedEnergy() {
        // Rejoins the halves: 4464 | (1 << 16) gives 70000.
        return this.entity != null ? this.entity.energy().getEnergyStored() : this.machineData[1] | (this.machineData[2] << 16);
    }

    public int energyPerPattern() {
        return this.entity != null ? Config.ENERGY_PER_PATTERN.get() : this.machineData[3] | (this.machineData[4] << 16);
    }

    /**
     * Client only: moves the slots to match a screen height while keeping indices aligned with the
     * server's layout.
     */
    public void configureLayout(int height) {
        if (!this.playerInventory.player.level().isClientSide()) return;
        this.createSlots(height, true);
    }

    /**
     * Adds slots in a fixed order: blank input, output grid six wide, 27 main player slots, then 9
     * hotbar slots. When replace is set, each entry overwrites the slot at the same index, so
     * this.slots must already hold a full layout.
     */
    private void createSlots(int height, boolean replace) {
        var layout = new ArrayList<Slot>();
        layout.add(new SlotItemHandler(this.inventory, CompilerInventory.BLANK_SLOT, 184, height - 112) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // The server defers to the inventory's own validity check. The client, lacking it,
                // accepts only an item matching the blank pattern of the snapshot's backend.
                if (PatternCompilerMenu.this.entity != null) return PatternCompilerMenu.this.inventory.isItemValid(CompilerInventory.BLANK_SLOT, stack);
                return PatternBackendRegistry.get(PatternCompilerMenu.this.snapshot.backend())
                        .map(backend -> ItemStack.isSameItemSameComponents(stack, backend.blankPattern()))
                        .orElse(false);
            }
        });
        for (var slot = CompilerInventory.FIRST_OUTPUT_SLOT; slot < MACHINE_SLOTS; slot++) {
            var output = slot - CompilerInventory.FIRST_OUTPUT_SLOT;
            // Output n sits at column n % 6 and row n / 6; output 7 goes to x 202, y height - 65.
            layout.add(new SlotItemHandler(this.inventory, slot, 184 + 18 * (output % 6), height - 83 + 18 * (output / 6)) {
                @Override
                public boolean mayPlace(ItemStack stack) {
                    return false;
                }
            });
        }
        for (var row = 0; row < 3; row++) {
            for (var col = 0; col < 9; col++) {
                layout.add(new Slot(this.playerInventory, 9 + row * 9 + col, 8 + col * 18, height - 83 + row * 18));
            }
        }
        for (var col = 0; col < 9; col++) layout.add(new Slot(this.playerInventory, col, 8 + col * 18, height - 25));
        for (var index = 0; index < layout.size(); index++) {
            var slot = layout.get(index);
            if (replace) {
                // The replaced slot takes the index of the one it overwrites so index-based sync
                // keeps working.
                slot.index = index;
                this.slots.set(index, slot);
            } else this.addSlot(slot);
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return !player.isSpectator()
                && player.level().getBlockState(this.position).is(PatternCompiler.COMPILER.get())
                && player.distanceToSqr(this.position.getX() + 0.5, this.position.getY() + 0.5, this.position.getZ() + 0.5) <= 64.0
                && (this.entity == null || (!this.entity.isRemoved()
                && player.level().getBlockEntity(this.position) == this.entity));
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 0 || index >= this.slots.size()) return ItemStack.EMPTY;
        var slot = this.slots.get(index);
        if (!slot.hasItem() || !slot.mayPickup(player)) return ItemStack.EMPTY;
        var current = slot.getItem();
        var original = current.copy();
        boolean moved;
        if (index < MACHINE_SLOTS) moved = this.moveItemStackTo(current, MACHINE_SLOTS, this.slots.size(), true);
        else if (this.slots.getFirst().mayPlace(current)) {
            // Inserts a copy and sets current to the remainder. Example: 16 offered, 10 accepted,
            // remainder 6, so moved is true and 6 stay behind.
            var remainder = this.inventory.insertItem(CompilerInventory.BLANK_SLOT, current.copy(), false);
            moved = remainder.getCount() != current.getCount();
            current.setCount(remainder.getCount());
        } else {
            moved = index < 46
                    ? this.moveItemStackTo(current, 46, this.slots.size(), false)
                    : this.moveItemStackTo(current, MACHINE_SLOTS, 46, false);
        }
        // Returning EMPTY when nothing moved ends the caller's repeated shift-click loop.
        if (!moved) return ItemStack.EMPTY;
        slot.set(current.isEmpty() ? ItemStack.EMPTY : current);
        slot.onTake(player, current);
        return original;
    }

    @Override
    public void broadcastChanges() {
        super.broadcastChanges();
        if (this.entity == null || !(this.playerInventory.player instanceof ServerPlayer player)) return;
        var now = player.server.getTickCount();
        if (this.lastTransferTick == now) return;
        this.lastTransferTick = now;
        if (this.outgoingSnapshot != null
                && this.outgoingSnapshot.graphRevision() != this.entity.actionRevision()) {
            // The graph changed during the transfer; restart from the new revision.
            this.outgoingSnapshot = null;
        }
        if (this.outgoingSnapshot == null) {
            var revision = this.entity.revision();
            if (this.lastSentRevision == revision) return;
            if (this.lastSentRevision != Integer.MIN_VALUE && now - this.lastSentTick < 4) return;
            this.outgoingRevision = revision;
            this.snapshot = this.entity.snapshot();
            this.outgoingSnapshot = CompilerNetworking.beginSnapshot(
                    player.registryAccess(), this.containerId, this.snapshot);
        }
        // Sends this tick's share of packets; complete() then reports whether the whole snapshot
        // has gone out.
        this.outgoingSnapshot.advance(packet -> PacketDistributor.sendToPlayer(player, packet));
        if (this.outgoingSnapshot.complete()) {
            this.lastSentRevision = this.outgoingRevision;
            this.lastSentTick = now;
            this.outgoingSnapshot = null;
        }
    }

    /**
     * Allows at most 8 actions per server tick on this menu. The counter rises before the revision
     * check, so rejected stale actions still use up the budget. Graph actions also need the
     * client's revision to equal the entity's action revision, while other actions pass at any
     * revision.
     */
    public boolean acceptAction(ServerPlayer player, int revision, CompilerAction action) {
        if (this.entity == null || !this.stillValid(player)) return false;
        var now = player.server.getTickCount();
        if (now != this.actionTick) {
            this.actionTick = now;
            this.actionsThisTick = 0;
        }
        if (++this.actionsThisTick > 8) return false;
        var graphAction = switch (action) {
            case TOGGLE, CHOOSE_RECIPE, SELECT_RECIPE, REMOVE_IMPORTED,
                 CYCLE_INGREDIENT, CHOOSE_INGREDIENT, SUBSTITUTIONS, ENCODE, SELECT_ALL, SELECT_MISSING,
                 CLEAR -> true;
            default -> false;
        };
        return !graphAction || revision == this.entity.actionRevision();
    }

    public boolean sendTarget(ItemStack target) {
        // Client only; false when the request cannot be built or the call runs on the server.
        if (!this.playerInventory.player.level().isClientSide()) return false;
        var request = TargetStackNetworking.createRequest(
                this.playerInventory.player.registryAccess(), this.containerId,
                this.snapshot.revision(), target);
        if (request == null) return false;
        PacketDistributor.sendToServer(request);
        return true;
    }

    public boolean sendTarget(FluidStack target) {
        // The fluid variant also refuses while the snapshot reports encoding.
        if (!this.playerInventory.player.level().isClientSide() || this.snapshot.encoding()) {
            return false;
        }
        var request = TargetFluidNetworking.createRequest(
                this.playerInventory.player.registryAccess(), this.containerId,
                this.snapshot.revision(), target);
        if (request == null) return false;
        PacketDistributor.sendToServer(request);
        return true;
    }

    public boolean sendProcessingDefinition(ProcessingDefinition definition) {
        return this.sendProcessingDefinition(definition, ItemStack.EMPTY, FluidStack.EMPTY);
    }

    public boolean sendProcessingDefinition(ProcessingDefinition definition,
                                            ItemStack target, FluidStack fluidTarget) {
        // Refused while encoding or scanning, so a definition is not sent mid-operation.
        if (!this.playerInventory.player.level().isClientSide() || this.snapshot.encoding()
                || this.snapshot.scanning()) return false;
        var request = ProcessingNetworking.createRequest(this.playerInventory.player.registryAccess(),
                this.containerId, this.snapshot.revision(), definition, target, fluidTarget);
        if (request == null) return false;
        PacketDistributor.sendToServer(request);
        return true;
    }

    public void sendAction(CompilerAction action, int node, int argument, String text) {
        if (!this.playerInventory.player.level().isClientSide()) return;
        // Text is cut to Short.MAX_VALUE characters before sending.
        PacketDistributor.sendToServer(new CompilerNetworking.ActionPayload(this.containerId, this.snapshot.revision(),
                action, node, argument, text.length() > Short.MAX_VALUE ? text.substring(0, Short.MAX_VALUE) : text));
    }

    /**
     * A chunk with start 0 begins a new assembly and serves as header. Later chunks must continue
     * exactly where the collected rows end, with the same total and revision, and must not exceed
     * the total; any other chunk is ignored. Example: total 250 arrives as starts 0, 100 and 200,
     * and the third completes it. A total of 0 completes on its first chunk.
     */
    public void receiveSnapshot(int start, int total, CompilerSnapshot part) {
        if (start == 0) {
            this.pendingSnapshot = part;
            this.pendingRows.clear();
            this.pendingTotal = total;
        }
        if (this.pendingSnapshot == null || this.pendingTotal != total || start != this.pendingRows.size()
                || part.revision() != this.pendingSnapshot.revision()
                || this.pendingRows.size() + part.rows().size() > total) return;
        this.pendingRows.addAll(part.rows());
        if (this.pendingRows.size() == total) {
            var header = this.pendingSnapshot;
            // Header fields come from the first chunk, rows from all chunks, in an unmodifiable
            // copy.
            this.snapshot = new CompilerSnapshot(header.revision(), header.backend(), header.backends(), header.target(),
                    header.state(), header.connected(), header.scanning(), header.encoding(),
                    header.blanks(), header.selected(), header.missing(), header.completed(), header.message(),
                    List.copyOf(this.pendingRows), header.allowSubstitutions(), header.targetFluid());
            this.pendingSnapshot = null;
            this.pendingRows.clear();
        }
    }
}
