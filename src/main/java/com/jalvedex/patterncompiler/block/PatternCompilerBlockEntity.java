/*
 * Lets a player pick one item or fluid target, builds a recipe tree for it, finds out which of the
 * tree's recipe patterns already exist on the attached network or in the output slots, and encodes
 * the selected missing ones into output slots, spending blank patterns and energy. The server tick
 * drives everything in a fixed order: backend fallback, network connection upkeep, redstone edge
 * detection, lazy tree building and restoring of saved selections, an incremental network scan,
 * then a preflight pass and a paced encode step over a queue of node ids. Player actions arrive
 * through handleAction and the target and import methods, and each is refused while a queue is
 * running unless it is a cancel or redstone toggle. The revision counters, snapshot and update tag
 * feed the menu and client visuals, and NBT keeps targets, imports, choices, selections and
 * per-backend connection data across reloads.
 */
package com.jalvedex.patterncompiler.block;

import com.jalvedex.patterncompiler.Config;
import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.menu.PatternCompilerMenu;
import com.jalvedex.patterncompiler.network.CompilerAction;
import com.jalvedex.patterncompiler.network.CompilerNetworkConnection;
import com.jalvedex.patterncompiler.network.CompilerSnapshot;
import com.jalvedex.patterncompiler.network.IngredientAlternatives;
import com.jalvedex.patterncompiler.network.NetworkSnapshot;
import com.jalvedex.patterncompiler.network.RecipePreview;
import com.jalvedex.patterncompiler.network.RecipeRow;
import com.jalvedex.patterncompiler.pattern.FluidKey;
import com.jalvedex.patterncompiler.pattern.PatternBackend;
import com.jalvedex.patterncompiler.pattern.PatternBackendRegistry;
import com.jalvedex.patterncompiler.pattern.PatternSignature;
import com.jalvedex.patterncompiler.pattern.ResourceKey;
import com.jalvedex.patterncompiler.pattern.StackKey;
import com.jalvedex.patterncompiler.recipe.ProcessingDefinition;
import com.jalvedex.patterncompiler.recipe.RecipeKind;
import com.jalvedex.patterncompiler.recipe.RecipeNode;
import com.jalvedex.patterncompiler.recipe.RecipePlan;
import com.jalvedex.patterncompiler.recipe.RecipeTree;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.items.IItemHandler;

import org.joml.Vector3f;

/**
 * Server logic runs only through serverTick and the player-facing entry points; client copies only
 * receive the target, backend and state fields sent by getUpdateTag.
 */
public final class PatternCompilerBlockEntity extends BlockEntity implements MenuProvider {
    /**
     * The inventory asks this entity for the current backend on demand and calls inventoryChanged
     * after every change, which is what unblocks encoding and restarts preflight.
     */
    private final CompilerInventory inventory = new CompilerInventory(this::backend, this::inventoryChanged);
    /**
     * Energy changes only mark the block dirty for saving; they do not bump revision or wake a
     * blocked encode.
     */
    private final CompilerEnergyStorage energy = new CompilerEnergyStorage(this::setChanged);
    /**
     * Handler exposed to pipes and hoppers: every operation passes straight through to the
     * inventory except extraction from the blank slot.
     */
    private final IItemHandler automation = new IItemHandler() {
        @Override public int getSlots() { return inventory.getSlots(); }
        @Override public ItemStack getStackInSlot(int slot) { return inventory.getStackInSlot(slot); }
        @Override public int getSlotLimit(int slot) { return inventory.getSlotLimit(slot); }
        @Override public boolean isItemValid(int slot, ItemStack stack) { return inventory.isItemValid(slot, stack); }
        @Override public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
            return inventory.insertItem(slot, stack, simulate);
        }
        @Override public ItemStack extractItem(int slot, int amount, boolean simulate) {
            // While the blank slot holds a stack the slot itself accepts, automation cannot pull
            // it out, so only items the slot would reject can be extracted there; every other slot
            // extracts normally.
            if (slot == CompilerInventory.BLANK_SLOT && inventory.isItemValid(slot, inventory.getStackInSlot(slot))) return ItemStack.EMPTY;
            return inventory.extractItem(slot, amount, simulate);
        }
    };

    /**
     * Recipe choices read from NBT; they are applied once when tick builds the tree and are wiped
     * by graphChanged, after which saveAdditional takes the choices from the live tree instead.
     */
    private CompoundTag savedChoices = new CompoundTag();
    /**
     * At most one of target and fluidTarget is non-empty; both setters and loadAdditional
     * normalise the kept one to a count or amount of 1.
     */
    private ItemStack target = ItemStack.EMPTY;
    private FluidStack fluidTarget = FluidStack.EMPTY;
    /**
     * Imports keyed by patterncompiler:imported/... ids; insertion order is kept so saving and the
     * 128-entry cap on load see the same order.
     */
    private final Map<ResourceLocation, ProcessingDefinition> importedRecipes = new LinkedHashMap<>();
    /**
     * Starts empty and is replaced by the registry default on the first tick or the first
     * networkConnection call once a backend is registered.
     */
    private String backendId = "";

    private RedstoneMode redstoneMode = RedstoneMode.IGNORE;
    public RedstoneMode redstoneMode() { return redstoneMode; }
    /**
     * Called every tick from tick as well as from outside. It records a rising edge only after one
     * earlier reading exists, so a block that loads already powered does not fire a pulse; in
     * PULSE mode with an empty queue the edge sets pulsePending, which tick consumes later in the
     * same tick.
     */
    public void redstoneChanged() {
        if (level == null || level.isClientSide) return;
        boolean powered = level.hasNeighborSignal(worldPosition);
        if (redstoneInitialized && powered && !redstonePowered && redstoneMode == RedstoneMode.PULSE && queue.isEmpty()) {
            pulsePending = true;
        }
        redstonePowered = powered;
        redstoneInitialized = true;
    }

    /**
     * Used as the energy callback for commitPattern: an active network connection pays the
     * configured per-pattern cost, otherwise the internal storage does, and the result says
     * whether payment succeeded.
     */
    private boolean payOperationEnergy() {
        int cost = Config.ENERGY_PER_PATTERN.get();
        CompilerNetworkConnection connection = networkConnection();
        if (connection != null && connection.isActive()) return connection.consumeEnergy(cost);
        return energy.consume(cost);
    }

    /**
     * Each occupied output slot adds its count divided by the smaller of the item's max stack size
     * and the slot limit, so a 32-item stack in a 64-limit slot adds 0.5. The sum is scaled by 14
     * over OUTPUT_SLOTS and offset by 1, so any occupied slot gives at least 1 and the output
     * reaches 15 only when fullness equals OUTPUT_SLOTS.
     */
    public int comparatorOutput() {
        double fullness = 0.0;
        int occupied = 0;
        for (int slot = CompilerInventory.FIRST_OUTPUT_SLOT; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.isEmpty()) continue;
            occupied++;
            fullness += (double) stack.getCount()
                    / Math.min(stack.getMaxStackSize(), inventory.getSlotLimit(slot));
        }
        return occupied == 0 ? 0 : 1 + (int) (14.0 * fullness / CompilerInventory.OUTPUT_SLOTS);
    }

    /**
     * Returns a copy so callers cannot change the stored target without going through setTarget.
     */
    public ItemStack getTarget() { return target.copy(); }
    /**
     * stateStarted is the game time of the last state switch; getAnimationTick measures from it
     * and it is sent to clients in the update tag.
     */
    private MachineState state = MachineState.IDLE;
    private long stateStarted;
    /**
     * Null until a target exists; rebuilt from scratch whenever the target changes or after load.
     */
    private RecipeTree tree;
    /**
     * Set to -1 so the first tick after a tree is built always sees a revision mismatch and resets
     * selection state.
     */
    private long treeRevision = -1L;
    /**
     * Entries with Target or FluidTarget plus a Recipe id string, waiting to be matched to nodes
     * once the tree is ready; tick consumes and empties the list in a single pass.
     */
    private ListTag savedSelection = new ListTag();
    private boolean treeWasReady;
    /**
     * revision rises on every visible change; actionRevision rises only when the graph, backend or
     * node selection is reset, and is sent in the snapshot.
     */
    private int revision;
    private int actionRevision;
    /**
     * Node ids are only valid for the current tree revision, which is why every tree revision
     * change clears this set.
     */
    private final Set<Integer> selected = new HashSet<>();
    /**
     * Signatures seen on the network or in the output slots at the last completed scan or encode;
     * always replaced by a new immutable set rather than modified.
     */
    private Set<PatternSignature> known = Set.of();
    /**
     * Signatures encoded during the current batch, so a later queue entry with the same signature
     * is skipped even before the network reports it.
     */
    private final Set<PatternSignature> batchProduced = new HashSet<>();

    private boolean connected;
    private long nextScan;
    /**
     * Non-null means a scan is in progress; scanStep advances it in chunks and nulls it when done
     * or on error.
     */
    private List<RecipePlan> scanPlans;
    private int scanCursor;
    private final Set<PatternSignature> scanPatterns = new HashSet<>();
    private boolean scanConnected;
    /**
     * Node ids waiting to be encoded, deepest first; a non-empty queue is what locks out most
     * player actions.
     */
    private final Deque<Integer> queue = new ArrayDeque<>();
    private int completed;
    /**
     * Short key or sentence shown to the player; feedback only changes it when the value differs.
     */
    private String message = "";
    /**
     * Set by every inventory change; tick turns it into an immediate rescan, since output slots
     * count as known patterns.
     */
    private boolean inventoryDirty = true;
    /**
     * Stops encodeStep until an inventory change, or a resume after a redstone pause, clears it.
     */
    private boolean encodingBlocked;
    /**
     * True while preflightStep is still counting how many blanks the queued recipes need;
     * encodeStep runs only after it turns false.
     */
    private boolean preparing;
    private List<Integer> preflightIds = List.of();
    private int preflightCursor;
    private int requiredBlanks;
    private int inventoryRevision;
    /**
     * When this differs from inventoryRevision the preflight restarts from the first id, because
     * inventory changes can alter which plans are already in the output slots.
     */
    private int preflightInventoryRevision;
    private final Set<PatternSignature> preflightKnown = new HashSet<>();
    /**
     * Created lazily by networkConnection for the backend named in connectionBackend, whose saved
     * data lives under that key in connectionData.
     */
    private CompilerNetworkConnection networkConnection;
    private String connectionBackend = "";
    private CompoundTag connectionData = new CompoundTag();
    private boolean connectionInitialized;
    /**
     * Set on chunk unload and removal so networkConnection returns null and nothing recreates the
     * connection until onLoad or a backend switch clears it.
     */
    private boolean connectionSuspended;
    private boolean redstonePowered;
    private boolean redstoneInitialized;
    private boolean pulsePending;

    public PatternCompilerBlockEntity(BlockPos pos, BlockState state) {
        super(PatternCompiler.COMPILER_ENTITY.get(), pos, state);
    }

    public CompilerInventory inventory() { return inventory; }
    public IItemHandler automation(Direction ignored) { return automation; }
    public CompilerEnergyStorage energy() { return energy; }
    /**
     * Looked up by id on every call, so it returns null whenever backendId names no registered
     * backend.
     */
    public PatternBackend backend() { return PatternBackendRegistry.get(backendId).orElse(null); }

    /**
     * Returns null when removed, suspended or without a level. If the stored backend is unknown it
     * switches to the registry default, then builds the connection once and loads a copy of the
     * data previously saved for that backend.
     */
    public CompilerNetworkConnection networkConnection() {
        if (isRemoved() || connectionSuspended || level == null) return null;
        if (backend() == null) backendId = PatternBackendRegistry.defaultId();
        if (networkConnection == null && backend() != null) {
            connectionBackend = backendId;
            networkConnection = backend().createConnection(this);
            networkConnection.load(connectionData.getCompound(connectionBackend).copy());
        }
        return networkConnection;
    }

    /**
     * Discards any partial scan and the known set and makes the next eligible tick rescan; during
     * preflight it also forces the next preflightStep to start over from the first queued id.
     */
    public void networkChanged() {
        scanPlans = null;
        known = Set.of();
        nextScan = 0L;
        if (preparing) preflightInventoryRevision = -1;
        changed();
    }

    /**
     * Writes into a copy of the previously saved data for the connection's backend, so keys the
     * connection does not write survive; runs on the server only.
     */
    private void saveConnection() {
        if (networkConnection == null || level == null || level.isClientSide) return;
        CompoundTag data = connectionData.getCompound(connectionBackend).copy();
        networkConnection.save(data);
        connectionData.put(connectionBackend, data);
    }

    /**
     * Suspension comes first so that calls made while tearing down cannot build a fresh
     * connection; data is saved before the old connection is destroyed, and networkChanged then
     * drops all scan results that relied on it.
     */
    private void disconnectNetwork() {
        connectionSuspended = true;
        saveConnection();
        CompilerNetworkConnection old = networkConnection;
        networkConnection = null;
        connectionInitialized = false;
        invalidateCapabilities();
        if (old != null) old.destroy();
        connected = false;
        networkChanged();
    }

    /**
     * Invalidating capabilities and updating neighbour shapes with flag 3 lets adjacent network
     * blocks notice the connection change; syncVisual pushes the block to clients.
     */
    private void refreshNetworkNeighbors() {
        invalidateCapabilities();
        if (level != null) {
            getBlockState().updateNeighbourShapes(level, worldPosition, 3);
            syncVisual();
        }
    }

    /**
     * Clears the suspension set by a chunk unload so the next tick can create the connection
     * again.
     */
    @Override public void onLoad() {
        super.onLoad();
        connectionSuspended = false;
        refreshNetworkNeighbors();
    }

    @Override public void onChunkUnloaded() { disconnectNetwork(); super.onChunkUnloaded(); }
    /**
     * super.setRemoved runs first so isRemoved is already true and networkConnection cannot
     * recreate the connection during teardown.
     */
    @Override public void setRemoved() { super.setRemoved(); disconnectNetwork(); }

    /**
     * The first tick that has a connection initialises it once and refreshes neighbours; every
     * tick then advances it. connected follows isActive, and a change of either kind resets scans
     * through networkChanged.
     */
    private void tickNetwork() {
        CompilerNetworkConnection connection = networkConnection();
        if (connection != null) {
            if (!connectionInitialized) {
                connectionInitialized = true;
                connection.initialize();
                refreshNetworkNeighbors();
            }
            connection.tick();
        }
        boolean active = connection != null && connection.isActive();
        if (active != connected) {
            connected = active;
            networkChanged();
        }
    }

    /**
     * Any slot change clears encodingBlocked so a stalled encode retries after blanks are added or
     * outputs are emptied, and bumps inventoryRevision so a running preflight restarts;
     * comparators are updated on the server only.
     */
    private void inventoryChanged() {
        inventoryDirty = true;
        encodingBlocked = false;
        inventoryRevision++;
        revision++;
        setChanged();
        if (level != null && !level.isClientSide)
            level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
    }

    private void changed() { revision++; setChanged(); }
    /**
     * Skips equal messages so repeated feedback each tick does not bump revision.
     */
    private void feedback(String value) { if (!message.equals(value)) { message = value; changed(); } }

    @Override public Component getDisplayName() { return Component.translatable("block.patterncompiler.pattern_compiler"); }

    @Override public AbstractContainerMenu createMenu(int id, Inventory playerInventory, Player player) {
        return new PatternCompilerMenu(id, playerInventory, this);
    }

    /**
     * Casts the level to ServerLevel, so this must only be called with a server level.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState blockState,
            PatternCompilerBlockEntity entity) {
        entity.tick((ServerLevel) level);
    }

    private void tick(ServerLevel server) {
        // Fallback for a stored backend id that is no longer registered, used only when at least
        // one backend exists.
        if (backend() == null && !PatternBackendRegistry.ids().isEmpty()) {
            backendId = PatternBackendRegistry.defaultId();
            changed();
        }
        tickNetwork();
        redstoneChanged();
        // After load the tree is null while a target exists; it is rebuilt here and the choices
        // saved in NBT are reapplied to it.
        if (hasTarget() && tree == null) {
            tree = createTree(server);
            configureTreeSubstitutions();
            tree.loadChoices(savedChoices, server.registryAccess());
        }
        if (tree != null) {
            tree.tick();
            boolean ready = tree.ready();
            // A new tree revision means node ids may now point at different nodes, so selection,
            // queue, preflight and scan progress are dropped and treeWasReady is reset so the
            // READY transition below runs again.
            if (tree.revision() != treeRevision) {
                treeRevision = tree.revision();
                selected.clear();
                queue.clear();
                preparing = false;
                scanPlans = null;
                known = Set.of();
                treeWasReady = false;
                actionRevision++;
                changed();
            }
            // State stays SCANNING while the tree is resolving; it switches to READY on the tick
            // the tree becomes ready, or when graphChanged set SCANNING on a tree that was already
            // ready.
            if (!ready) setState(MachineState.SCANNING);
            else if (!treeWasReady || state == MachineState.SCANNING) {
                setState(MachineState.READY);
                nextScan = 0L;
                feedback("");
            }
            treeWasReady = ready;
            // Restores selections saved in NBT or by imports: encodable nodes are indexed by
            // target key, and each entry selects the node only if its recipe id string still
            // matches. At most 2048 entries are read, and the list is emptied after this single
            // pass so unmatched entries are discarded.
            if (ready && !savedSelection.isEmpty()) {
                Map<ResourceKey, RecipeNode> byTarget = new HashMap<>();
                for (RecipeNode node : tree.nodes()) if (encodable(node)) byTarget.put(node.key(), node);
                for (int i = 0; i < Math.min(savedSelection.size(), 2048); i++) {
                    CompoundTag entry = savedSelection.getCompound(i);
                    ItemStack item = ItemStack.parseOptional(server.registryAccess(), entry.getCompound("Target"));
                    FluidStack fluid = FluidStack.parseOptional(server.registryAccess(),
                            entry.getCompound("FluidTarget"));
                    // Entries carrying a non-empty FluidTarget are matched as fluids; a missing
                    // tag parses to an empty stack, which falls back to the item key.
                    RecipeNode node = byTarget.get(fluid.isEmpty() ? new StackKey(item) : new FluidKey(fluid));
                    if (node != null && node.plan().id().toString().equals(entry.getString("Recipe")))
                        selected.add(node.id());
                }
                savedSelection = new ListTag();
                changed();
            }
            // A scan in progress continues every tick; a new one starts only when nextScan is due
            // and a player has this compiler's menu open. No scanning happens while the queue is
            // running.
            if (ready && backend() != null && queue.isEmpty()
                    && (scanPlans != null
                    || (server.getGameTime() >= nextScan && hasViewers(server))))
                scanStep(server);
        }
        // Inventory changes make the next eligible tick rescan, because output slot contents count
        // toward known patterns.
        if (inventoryDirty) {
            inventoryDirty = false;
            nextScan = 0L;
        }
        // The pulse is consumed here even when encoding cannot start, so an edge that arrives
        // while the tree is not ready is dropped.
        if (pulsePending) {
            pulsePending = false;
            if (queue.isEmpty() && tree != null && tree.ready()) startEncoding(server);
        }

        // The redstone mode decides whether queued work runs. On resume after a pause the blocked
        // flag is cleared; preflight steps every tick, while encoding commits at most one pattern
        // every 4 game ticks.
        if (!queue.isEmpty()) {
            if (!redstoneMode.allowsWork(redstonePowered)) feedback("redstone_paused");
            else {
                if (message.equals("redstone_paused")) encodingBlocked = false;
                if (preparing) preflightStep(server);
                else if (server.getGameTime() % 4 == 0) encodeStep(server);
            }
        }
        // COMPLETE is shown for 40 ticks before falling back.
        if (state == MachineState.COMPLETE && getAnimationTick() >= 40)
            setState(hasTarget() ? MachineState.READY : MachineState.IDLE);
        // Ambient hum every 200 ticks while READY, and a particle every 12 ticks while scanning or
        // encoding.
        if (state == MachineState.READY && server.getGameTime() % 200 == 0)
            play(SoundEvents.BEACON_AMBIENT, 0.035F, 1.3F);
        if ((state == MachineState.SCANNING || state == MachineState.ENCODING)
                && server.getGameTime() % 12 == 0)
            server.sendParticles(new DustParticleOptions(new Vector3f(0.18F, 0.75F, 0.88F), 0.45F),
                    worldPosition.getX() + 0.5, worldPosition.getY() + 0.57,
                    worldPosition.getZ() + 0.5, 1, 0.12, 0.08, 0.12, 0);
    }

    /**
     * Scans stay paused unless some player's open menu belongs to this block entity.
     */
    private boolean hasViewers(ServerLevel server) {
        for (ServerPlayer player : server.players())
            if (player.containerMenu instanceof PatternCompilerMenu menu && menu.entity() == this) return true;
        return false;
    }

    /**
     * Collects the supported plans of all nodes once, then handles 32 per call: the backend
     * reports which signatures exist on the network and output slots add matching plans. For 70
     * plans this takes three calls covering 0–32, 32–64 and 64–70. Only after the last chunk are
     * connected and known replaced, and the next scan is scheduled by NETWORK_REFRESH_TICKS.
     */
    private void scanStep(ServerLevel server) {
        PatternBackend backend = backend();
        if (scanPlans == null) {
            scanPlans = tree.nodes().stream().map(RecipeNode::plan).filter(Objects::nonNull)
                    .filter(RecipePlan::supported).toList();
            scanCursor = 0;
            scanPatterns.clear();
            scanConnected = false;
        }
        int end = Math.min(scanPlans.size(), scanCursor + 32);
        try {
            NetworkSnapshot result = backend
                    .scan(server, worldPosition, scanPlans.subList(scanCursor, end));
            scanConnected |= result.connected();
            scanPatterns.addAll(result.patterns());
            for (int i = scanCursor; i < end; i++)
                if (outputContains(scanPlans.get(i), server)) scanPatterns.add(scanPlans.get(i).signature());
            scanCursor = end;
            if (scanCursor >= scanPlans.size()) {
                // Compares against the previous results so revision is only bumped when something
                // visible changed.
                boolean differs = connected != scanConnected || !known.equals(scanPatterns);
                connected = scanConnected;
                known = Set.copyOf(scanPatterns);
                scanPlans = null;
                nextScan = server.getGameTime() + Config.NETWORK_REFRESH_TICKS.get();
                if (differs) changed();
            }
        } catch (RuntimeException exception) {
            PatternCompiler.LOGGER.warn("Pattern network query failed at {}", worldPosition, exception);
            scanPlans = null;
            connected = false;
            known = Set.of();
            nextScan = server.getGameTime() + 100L;
            feedback("network_error");
        }
    }

    /**
     * Every action needs the server side and the player within 4 blocks of the block. While a
     * queue exists only CANCEL and REDSTONE are accepted, so targets, selections and the graph
     * cannot change under a running batch.
     */
    public void handleAction(ServerPlayer player, CompilerAction action, int nodeId, int arg, String text) {
        if (level == null || level.isClientSide
                || !player.canInteractWithBlock(worldPosition, 4.0)) return;
        if (!queue.isEmpty() && action != CompilerAction.CANCEL && action != CompilerAction.REDSTONE) return;
        switch (action) {
            case REDSTONE -> {
                // Cycles modes by ordinal and wraps to the first. The current power level is
                // re-read and marked as initialised so the toggle itself is not treated as a
                // rising edge, and any pending pulse is dropped.
                redstoneMode = RedstoneMode.values()[(redstoneMode.ordinal() + 1)
                        % RedstoneMode.values().length];
                pulsePending = false;
                redstonePowered = level.hasNeighborSignal(worldPosition);
                redstoneInitialized = true;
                changed();
            }
            case TARGET_CARRIED -> setTarget(player.containerMenu.getCarried());
            case TARGET_ITEM -> {
                // Unparsable or unregistered ids, and items disabled by the level's feature flags,
                // are ignored without feedback.
                ResourceLocation id = ResourceLocation.tryParse(text);
                if (id != null && BuiltInRegistries.ITEM.containsKey(id)) {
                    ItemStack item = new ItemStack(BuiltInRegistries.ITEM.get(id));
                    if (item.isItemEnabled(level.enabledFeatures())) setTarget(item);
                }
            }
            case CLEAR_TARGET -> setTarget(ItemStack.EMPTY);
            // Only acts when more than one backend exists. The old connection is saved and torn
            // down under its own backend key first. An unknown current id gives indexOf -1, so the
            // cycle restarts at index 0; with ids a, b, c and current c the next is a. Selections
            // are dropped because encodability depends on the backend, but the tree itself is
            // kept.
            case BACKEND -> {
                List<String> ids = PatternBackendRegistry.ids();
                if (ids.size() > 1) {
                    disconnectNetwork();
                    backendId = ids.get((ids.indexOf(backendId) + 1) % ids.size());
                    connectionSuspended = false;
                    refreshNetworkNeighbors();
                    configureTreeSubstitutions();
                    known = Set.of();
                    selected.clear();
                    savedSelection = new ListTag();
                    scanPlans = null;
                    nextScan = 0L;
                    connected = false;
                    actionRevision++;
                    changed();
                    feedback("");
                }
            }
            case SUBSTITUTIONS -> {
                allowSubstitutions = !allowSubstitutions;
                configureTreeSubstitutions();
                graphChanged();
            }
            case CHOOSE_RECIPE -> {
                if (tree != null && tree.chooseRecipe(nodeId, arg)) graphChanged();
            }
            case SELECT_RECIPE -> selectRecipe(nodeId, text);
            case CYCLE_INGREDIENT -> {
                if (tree != null && tree.ready()) {
                    tree.cycleIngredient(nodeId, arg);
                    graphChanged();
                }
            }
            // The ingredient index arrives as text; non-numeric input is ignored.
            case CHOOSE_INGREDIENT -> {
                try {
                    int index = Integer.parseInt(text);
                    if (tree != null && tree.chooseIngredient(nodeId, arg, index)) graphChanged();
                } catch (NumberFormatException ignored) {
                }
            }
            // SELECT_MISSING keeps only encodable nodes whose signature is not in known, so its
            // result depends on the last completed scan.
            case SELECT_ALL, SELECT_MISSING -> {
                if (tree != null && tree.ready()) {
                    selected.clear();
                    for (RecipeNode node : tree.nodes())
                        if (encodable(node) && (action == CompilerAction.SELECT_ALL
                                || !known.contains(node.plan().signature()))) selected.add(node.id());
                    changed();
                    feedback("");
                }
            }
            case CLEAR -> {
                selected.clear();
                changed();
                feedback("");
            }
            case REMOVE_IMPORTED -> removeImported(text);
            case TOGGLE -> {
                RecipeNode node = tree == null ? null : tree.get(nodeId);
                if (tree != null && tree.ready() && encodable(node)) {
                    // Set.remove returns false when the id was absent, which turns this into a
                    // toggle.
                    if (!selected.remove(nodeId)) selected.add(nodeId);
                    changed();
                    feedback("");
                }
            }
            case ENCODE -> startEncoding((ServerLevel) level);
            // Stops both preflight and encoding at once; batchProduced is left as it is and is
            // cleared when the next batch starts.
            case CANCEL -> {
                queue.clear();
                pulsePending = false;
                preparing = false;
                setState(hasTarget() ? MachineState.READY : MachineState.IDLE);
                feedback("cancelled");
            }
            // Forces a rescan on the next tick where a viewer is present.
            case REFRESH -> {
                nextScan = 0L;
                feedback("");
            }
            default -> {
            }
        }
    }

    /**
     * Player-supplied stacks must be non-empty and enabled in this level, and the player must be
     * in reach with no batch running.
     */
    public void targetStack(ServerPlayer player, ItemStack value) {
        if (level == null || level.isClientSide || !player.canInteractWithBlock(worldPosition, 4.0)
                || !queue.isEmpty() || value.isEmpty() || !value.isItemEnabled(level.enabledFeatures())) return;
        setTarget(value);
    }

    /**
     * The target is normalised to a count of 1. Choosing the same item with the same components
     * while no fluid target exists changes nothing, so saved choices and selections survive.
     * Otherwise a new tree is built and graphChanged clears choices, selection and scan results.
     */
    public void setTarget(ItemStack value) {
        if (level == null || level.isClientSide || !queue.isEmpty()) return;
        ItemStack next = value.isEmpty() ? ItemStack.EMPTY : value.copyWithCount(1);
        if (fluidTarget.isEmpty() && ItemStack.isSameItemSameComponents(target, next)) return;
        target = next;
        fluidTarget = FluidStack.EMPTY;
        tree = hasTarget() ? createTree((ServerLevel) level) : null;
        configureTreeSubstitutions();
        graphChanged();
        completed = 0;
        setState(hasTarget() ? MachineState.SCANNING : MachineState.IDLE);
        syncVisual();
    }

    public void targetFluid(ServerPlayer player, FluidStack value) {
        if (level == null || level.isClientSide || !player.canInteractWithBlock(worldPosition, 4.0)
                || !queue.isEmpty() || value.isEmpty()) return;
        setTarget(value);
    }

    /**
     * Fluid counterpart of the item setter: the amount is normalised to 1 and the item target is
     * cleared.
     */
    public void setTarget(FluidStack value) {
        if (level == null || level.isClientSide || !queue.isEmpty()) return;
        FluidStack next = value.isEmpty() ? FluidStack.EMPTY : value.copyWithAmount(1);
        if (target.isEmpty() && FluidStack.isSameFluidSameComponents(fluidTarget, next)) return;
        target = ItemStack.EMPTY;
        fluidTarget = next;
        tree = hasTarget() ? createTree((ServerLevel) level) : null;
        configureTreeSubstitutions();
        graphChanged();
        completed = 0;
        setState(hasTarget() ? MachineState.SCANNING : MachineState.IDLE);
        syncVisual();
    }

    private boolean hasTarget() { return !target.isEmpty() || !fluidTarget.isEmpty(); }

    /**
     * Imported recipes are attached before the first tree tick so they take part in discovery.
     */
    private RecipeTree createTree(ServerLevel server) {
        RecipeTree next = fluidTarget.isEmpty() ? new RecipeTree(server, target) : new RecipeTree(server, fluidTarget);
        next.setImportedRecipes(importedRecipes);
        return next;
    }

    public void importProcessing(ServerPlayer player, ProcessingDefinition definition) {
        importProcessing(player, definition, ItemStack.EMPTY, FluidStack.EMPTY);
    }

    /**
     * Client-supplied definitions are accepted only on the server, in reach, with no batch or
     * preflight running and a backend present, and with at most one intended target.
     */
    public void importProcessing(ServerPlayer player, ProcessingDefinition definition,
            ItemStack intendedTarget, FluidStack intendedFluid) {
        if (level == null || level.isClientSide || !player.canInteractWithBlock(worldPosition, 4.0)
                || !queue.isEmpty() || preparing || backend() == null) return;
        if (!intendedTarget.isEmpty() && !intendedFluid.isEmpty()) return;

        // Saving and reloading through the registry normalises the definition and rejects anything
        // that cannot be loaded, before it is used or stored.
        try {
            definition = ProcessingDefinition.load(level.registryAccess(),
                    definition.save(level.registryAccess()));
        } catch (RuntimeException invalid) {
            feedback("Invalid processing instructions.");
            return;
        }
        // A throwaway id is enough here, because the plan is only used to ask the backend whether
        // it could encode such a process.
        RecipePlan preview = definition.toPlan(
                ResourceLocation.fromNamespaceAndPath("patterncompiler", "import_preview"));
        String reason = backend().unsupportedReason(preview);
        if (!reason.isEmpty()) {
            feedback(reason);
            return;
        }

        // The primary output is the first item output, or the first fluid output when there are no
        // item outputs. It is used to find an older import of the same process.
        ResourceKey primary = definition.outputs().isEmpty()
                ? new FluidKey(definition.fluidOutputs().getFirst())
                : new StackKey(definition.outputs().getFirst());
        // The resource the player wants defaults to the primary output, but it has to be one of
        // the definition's outputs or the import is refused.
        ResourceKey chosenTarget = !intendedTarget.isEmpty() ? new StackKey(intendedTarget)
                : !intendedFluid.isEmpty() ? new FluidKey(intendedFluid) : primary;
        HashSet<ResourceKey> outputKeys = new HashSet<>();
        definition.outputs().forEach(output -> outputKeys.add(new StackKey(output)));
        definition.fluidOutputs().forEach(output -> outputKeys.add(new FluidKey(output)));
        if (!outputKeys.contains(chosenTarget)) {
            feedback("The reviewed process does not produce the requested resource state.");
            return;
        }
        // An existing import with the same primary output and the same source keeps its id and is
        // overwritten, so re-importing does not count against the 128-import cap.
        ResourceLocation id = null;
        for (Map.Entry<ResourceLocation, ProcessingDefinition> entry : importedRecipes.entrySet()) {
            ProcessingDefinition existing = entry.getValue();
            ResourceKey oldPrimary = existing.outputs().isEmpty()
                    ? new FluidKey(existing.fluidOutputs().getFirst())
                    : new StackKey(existing.outputs().getFirst());
            if (oldPrimary.equals(primary) && existing.source().equals(definition.source())) {
                id = entry.getKey();
                break;
            }
        }
        if (id == null && importedRecipes.size() >= 128) {
            feedback("This compiler already has 128 imported recipes. Remove an import first.");
            return;
        }
        if (id == null)
            id = ResourceLocation.fromNamespaceAndPath("patterncompiler",
                    "imported/" + UUID.randomUUID());

        // Collects unapplied saved entries plus current selections, so the import does not lose
        // what the player already chose.
        ListTag retained = retainedSelection();
        boolean inCurrentTree = false;
        // The import stays inside the current tree when the chosen resource is already a node
        // target or an input of any node plan; otherwise the compiler retargets to that resource
        // and the old selections are dropped along with the old tree.
        if (tree != null && tree.ready()) {
            for (RecipeNode node : tree.nodes()) {
                if (chosenTarget.equals(node.key())) {
                    inCurrentTree = true;
                    break;
                }
            }
            if (!inCurrentTree) {
                for (RecipeNode node : tree.nodes()) {
                    if (node.plan() == null) continue;
                    for (ItemStack input : node.plan().inputs()) {
                        if (!input.isEmpty() && chosenTarget.equals(new StackKey(input))) {
                            inCurrentTree = true;
                            break;
                        }
                    }
                    if (inCurrentTree) break;
                    for (FluidStack input : node.plan().fluidInputs()) {
                        if (!input.isEmpty() && chosenTarget.equals(new FluidKey(input))) {
                            inCurrentTree = true;
                            break;
                        }
                    }
                    if (inCurrentTree) break;
                }
            }
        }

        importedRecipes.put(id, definition);
        if (!inCurrentTree) {
            if (chosenTarget instanceof StackKey item) setTarget(item.stack());
            else setTarget(((FluidKey) chosenTarget).stack());
            retained = new ListTag();
        }
        // Covers the case where setTarget returned early without building a tree.
        if (tree == null) tree = createTree((ServerLevel) level);
        tree.setImportedRecipes(importedRecipes);
        // graphChanged clears savedSelection, so the retained list is assigned afterwards; the
        // imported recipe is then selected automatically once the tree becomes ready again.
        tree.preferRecipe(chosenTarget, id);
        graphChanged();
        retained.add(selectionEntry(chosenTarget, id.toString()));
        savedSelection = retained;
        changed();
    }

    private ListTag retainedSelection() {
        ListTag retained = savedSelection.copy();
        if (tree == null || !tree.ready()) return retained;
        for (int id : selected) {
            RecipeNode node = tree.get(id);
            if (node != null && node.plan() != null)
                retained.add(selectionEntry(node.key(), node.plan().id().toString()));
        }
        return retained;
    }

    /**
     * Only runs with no batch or preflight active. Saved entries whose Recipe string equals the
     * given name are removed; other selections are kept for restoration after the rebuild.
     */
    private void removeImported(String name) {
        ResourceLocation id = ResourceLocation.tryParse(name);
        if (id == null || !queue.isEmpty() || preparing || importedRecipes.remove(id) == null) return;
        ListTag retained = retainedSelection();
        retained.removeIf(tag -> tag instanceof CompoundTag entry
                && entry.getString("Recipe").equals(name));
        if (tree != null) tree.setImportedRecipes(importedRecipes);
        graphChanged();
        savedSelection = retained;
        changed();
    }

    /**
     * Resets everything tied to the current node graph and restarts the SCANNING display. Callers
     * that want to keep selections must assign savedSelection after calling this.
     */
    private void graphChanged() {
        savedChoices = new CompoundTag();
        savedSelection = new ListTag();
        selected.clear();
        known = Set.of();
        scanPlans = null;
        treeWasReady = false;
        nextScan = 0L;
        actionRevision++;
        changed();
        feedback("");
        if (hasTarget()) setState(MachineState.SCANNING);
    }

    /**
     * Finds the candidate index whose id matches, and accepts it only if the previewed plan is
     * supported both by the plan and by the backend. Other selected nodes are kept as saved
     * entries plus this node with the new recipe. If the tree switches recipe the graph resets and
     * those entries are restored once it is ready; if the node already uses that recipe it is
     * simply added to the selection.
     */
    private void selectRecipe(int nodeId, String recipeId) {
        if (tree == null || !tree.ready() || backend() == null) return;
        ResourceLocation id = ResourceLocation.tryParse(recipeId);
        RecipeNode node = tree.get(nodeId);
        if (id == null || node == null) return;
        int choice = -1;
        for (int i = 0; i < node.candidates().size(); i++) {
            if (node.candidates().get(i).id().equals(id)) {
                choice = i;
                break;
            }
        }
        if (choice < 0) return;
        RecipePlan plan = tree.previewRecipe(nodeId, choice);
        if (plan == null || !plan.supported() || !backend().unsupportedReason(plan).isEmpty()) return;

        // Choosing the recipe the node already has while the node cannot be encoded would do
        // nothing useful, so it returns early.
        if (node.plan() != null && node.plan().id().equals(id) && !encodable(node)) return;
        ListTag retained = new ListTag();
        for (int selectedId : selected) {
            if (selectedId == nodeId) continue;
            RecipeNode previous = tree.get(selectedId);
            if (previous != null && previous.plan() != null)
                retained.add(selectionEntry(previous.key(), previous.plan().id().toString()));
        }
        retained.add(selectionEntry(node.key(), id.toString()));

        if (tree.chooseRecipe(nodeId, choice)) {
            graphChanged();
            savedSelection = retained;
        } else if (encodable(node) && node.plan().id().equals(id) && selected.add(nodeId)) {
            changed();
            feedback("");
        }
    }

    /**
     * Same entry layout that tick reads back and saveAdditional writes; needs a non-null level for
     * registry access.
     */
    private CompoundTag selectionEntry(ResourceKey key, String recipeId) {
        CompoundTag entry = new CompoundTag();
        if (key instanceof StackKey item)
            entry.put("Target", item.stack().save(level.registryAccess()));
        else entry.put("FluidTarget", ((FluidKey) key).stack().save(level.registryAccess()));
        entry.putString("Recipe", recipeId);
        return entry;
    }

    /**
     * Substitutions are only enabled for the recipe kinds the active backend accepts; with no
     * backend the kind set is empty.
     */
    private void configureTreeSubstitutions() {
        if (tree == null) return;
        PatternBackend activeBackend = backend();
        Set<RecipeKind> kinds = activeBackend == null ? Set.of() : Set.copyOf(Arrays.stream(RecipeKind.values())
                .filter(activeBackend::supportsSubstitutions).toList());
        tree.setSubstitutions(allowSubstitutions, kinds);
    }

    /**
     * A node counts as encodable only with no status reason, a supported plan and a backend that
     * reports no objection to that plan.
     */
    private boolean encodable(RecipeNode node) {
        return node != null && node.statusReason().isEmpty() && node.plan() != null
                && node.plan().supported() && backend() != null
                && backend().unsupportedReason(node.plan()).isEmpty();
    }

    /**
     * Calls backend() without a null check, so callers must have confirmed a backend exists.
     */
    private boolean outputContains(RecipePlan plan, ServerLevel server) {
        for (int slot = CompilerInventory.FIRST_OUTPUT_SLOT; slot < inventory.getSlots(); slot++)
            if (backend().matches(inventory.getStackInSlot(slot), plan, server)) return true;
        return false;
    }

    /**
     * Nodes are ordered deepest first, so intermediate ingredients are encoded before the recipes
     * that consume them. Nodes sharing a signature are queued once, keeping the deepest. Preflight
     * begins in the same tick.
     */
    private void startEncoding(ServerLevel server) {
        if (tree == null || !tree.ready() || backend() == null || selected.isEmpty()) {
            feedback("nothing_selected");
            return;
        }
        Set<PatternSignature> distinct = new HashSet<>();
        List<RecipeNode> pending = tree.nodes().stream()
                .filter(n -> selected.contains(n.id()) && encodable(n))
                .sorted(Comparator.comparingInt(RecipeNode::depth).reversed()).toList();
        List<Integer> ids = new ArrayList<>();
        for (RecipeNode node : pending) if (distinct.add(node
                .plan().signature())) ids.add(node.id());
        if (ids.isEmpty()) {
            feedback("already_encoded");
            return;
        }
        queue.addAll(ids);
        batchProduced.clear();
        completed = 0;
        scanPlans = null;
        encodingBlocked = false;
        preparing = true;
        preflightIds = List.copyOf(ids);
        preflightCursor = 0;
        requiredBlanks = 0;
        preflightKnown.clear();
        preflightInventoryRevision = inventoryRevision;
        feedback("checking_patterns");
        setState(MachineState.ENCODING);
        changed();
        preflightStep(server);
    }

    /**
     * Restarts when the inventory changed since the last step. Each tick handles at least one and
     * at most 32 queued plans, and stops early once about 2 ms have passed. A plan found neither
     * on the network nor in the outputs needs one blank; others are recorded as known.
     */
    private void preflightStep(ServerLevel server) {
        try {
            if (preflightInventoryRevision != inventoryRevision) {
                preflightInventoryRevision = inventoryRevision;
                preflightCursor = 0;
                requiredBlanks = 0;
                preflightKnown.clear();
            }
            long deadline = System.nanoTime() + 2_000_000L;
            for (int work = 0; preflightCursor < preflightIds.size() && work < 32
                    && (work == 0 || System.nanoTime() < deadline); work++) {
                RecipeNode node = tree.get(preflightIds.get(preflightCursor++));
                if (!encodable(node))
                    throw new IllegalStateException("Selected recipe changed during preflight");
                RecipePlan plan = node.plan();
                NetworkSnapshot actual = backend()
                        .scan(server, worldPosition, List.of(plan));
                connected = actual.connected();
                if (!actual.patterns().contains(plan.signature())
                        && !outputContains(plan, server)) requiredBlanks++;
                else preflightKnown.add(plan.signature());
            }
            // Unfinished preflight resumes on the next tick.
            if (preflightCursor < preflightIds.size()) return;

            preparing = false;
            // Known signatures of the queued plans are replaced by what preflight actually found,
            // and other known entries stay as they were.
            Set<PatternSignature> refreshed = new HashSet<>(known);
            for (int id : preflightIds) refreshed.remove(tree.get(id).plan().signature());
            refreshed.addAll(preflightKnown);
            known = Set.copyOf(refreshed);

            ItemStack blanks = inventory.getStackInSlot(CompilerInventory.BLANK_SLOT);
            // The batch runs only when some plan needs a blank and the blank slot holds the
            // backend's blank pattern in at least that count: with 5 queued and 2 already present,
            // 3 matching blanks are needed. Energy is checked per pattern during encoding, not
            // here.
            if (requiredBlanks == 0) {
                queue.clear();
                feedback("already_encoded");
                setState(MachineState.READY);
            } else if (!ItemStack.isSameItemSameComponents(blanks, backend().blankPattern())
                    || blanks.getCount() < requiredBlanks) {
                queue.clear();
                feedback("not_enough_patterns");
                setState(MachineState.READY);
            } else {
                feedback("");
            }
            changed();
        } catch (RuntimeException exception) {
            PatternCompiler.LOGGER.warn("Cannot validate selected patterns at {}",
                    worldPosition, exception);
            queue.clear();
            preparing = false;
            feedback("network_error");
            setState(MachineState.READY);
        }
    }

    /**
     * Runs one queued plan per call. Before encoding it checks the node is still encodable and
     * that the recipe manager still maps the plan id to the same recipe holder, so a data reload
     * during a batch aborts it instead of encoding stale recipes.
     */
    private void encodeStep(ServerLevel server) {
        if (encodingBlocked) return;
        if (tree == null || !tree.ready() || backend() == null) {
            queue.clear();
            feedback("recipe_changed");
            setState(MachineState.READY);
            return;
        }
        RecipeNode node = tree.get(queue.peekFirst());
        if (!encodable(node) || server.getRecipeManager().byKey(node.plan().id())
                .orElse(null) != node.plan().holder()) {
            queue.clear();
            feedback("recipe_changed");
            setState(MachineState.READY);
            return;
        }
        RecipePlan plan = node.plan();
        try {
            NetworkSnapshot current =
                    backend().scan(server, worldPosition, List.of(plan));
            connected = current.connected();
            // A plan already produced this batch, on the network or in an output slot counts as
            // done without spending a blank or energy.
            boolean duplicate = batchProduced.contains(plan.signature())
                    || current.patterns().contains(plan.signature());
            if (!duplicate) for (int slot = CompilerInventory.FIRST_OUTPUT_SLOT; slot < inventory.getSlots(); slot++)
                if (backend().matches(inventory.getStackInSlot(slot), plan, server)) {
                    duplicate = true;
                    break;
                }
            if (duplicate) {
                HashSet<PatternSignature> updated = new HashSet<>(known);
                updated.add(plan.signature());
                known = Set.copyOf(updated);
                finishQueuedRecipe();
                changed();
            } else {
                ItemStack encoded = backend().encode(plan, server);
                if (encoded.isEmpty()) throw new IllegalStateException("Backend returned an empty pattern");
                CompilerInventory.CommitResult result = inventory.commitPattern(encoded,
                        backend().blankPattern(), this::payOperationEnergy);
                // Missing blanks and full outputs block the queue until the inventory changes;
                // missing energy does not block, so the same plan is retried every 4 ticks.
                if (result == CompilerInventory.CommitResult.INSUFFICIENT_BLANKS) {
                    encodingBlocked = true;
                    feedback("not_enough_patterns");
                    return;
                }
                if (result == CompilerInventory.CommitResult.OUTPUT_FULL) {
                    encodingBlocked = true;
                    feedback("output_full");
                    return;
                }
                if (result == CompilerInventory.CommitResult.INSUFFICIENT_ENERGY) {
                    feedback("not_enough_energy");
                    return;
                }
                batchProduced.add(plan.signature());
                HashSet<PatternSignature> updated = new HashSet<>(known);
                updated.add(plan.signature());
                known = Set.copyOf(updated);
                finishQueuedRecipe();
                completed++;
                feedback("");
                changed();
                play(SoundEvents.NOTE_BLOCK_HAT.value(), 0.05F, 1.6F);
            }
            // Reached after both the skip and the encode branch, so a batch whose last entries
            // were duplicates still ends in COMPLETE and triggers a rescan.
            if (queue.isEmpty()) {
                setState(MachineState.COMPLETE);
                feedback("complete");
                nextScan = 0L;
            }
        } catch (RuntimeException exception) {
            PatternCompiler.LOGGER.warn("Could not safely encode recipe {} at {}",
                    plan.id(), worldPosition, exception);
            queue.clear();
            feedback("encoding_error");
            setState(MachineState.READY);
        }
    }

    /**
     * In PULSE mode the selection is kept, so each pulse can run the same batch again and anything
     * already encoded is skipped as a duplicate.
     */
    private void finishQueuedRecipe() {
        int id = queue.removeFirst();
        if (redstoneMode != RedstoneMode.PULSE) selected.remove(id);
    }

    /**
     * Builds one row per node. A node's own status reason wins; otherwise the backend's verdict
     * gives unsupported, known or missing. Unsupported rows are shown as preview_only with a
     * prefixed detail, and the limit and cycle statuses get fixed explanations. Imported plans
     * show their definition's source instead of the generated id.
     */
    public CompilerSnapshot snapshot() {
        List<RecipeRow> rows = new ArrayList<>();
        int missing = 0;
        if (tree != null) for (RecipeNode node : tree.nodes()) {
            RecipePlan plan = node.plan();
            String status = node.statusReason();
            String detail = "";
            if (status.isEmpty()) {
                detail = backend() == null ? "No pattern backend is installed."
                        : backend().unsupportedReason(plan);
                status = detail.isEmpty() ? (known.contains(plan.signature()) ? "known" : "missing")
                        : "unsupported";
            }
            if (plan != null && !plan.unsupportedReason().isEmpty())
                detail = plan.unsupportedReason();
            if (status.equals("unsupported")) {
                status = "preview_only";
                detail = encodingDetail(detail);
            }
            if (status.equals("limit")) detail = "Discovery reached its limit (2,048 nodes or recipe alternatives; depth 64). Select a smaller intermediate target.";
            if (status.equals("cycle")) detail = "This branch contains a recipe cycle. Choose a different recipe for a linked item.";
            if (status.equals("missing")) missing++;
            if (detail.isEmpty() && plan != null) detail = plan.substitutionRestriction();
            if (plan != null && !plan.processingNotes().isEmpty())
                detail = detail.isEmpty() ? plan.processingNotes() : detail + " " + plan.processingNotes();
            List<String> choices = node.candidates().stream().map(h -> h.id().toString()).toList();
            rows.add(new RecipeRow(node.id(), node.parentId(), node.depth(), node.target(),
                    plan == null ? node.target() : plan.primaryOutput(),
                    plan == null ? List.of() : plan.inputs(), plan == null ? List.of() : plan.outputs(),
                    plan == null ? ItemStack.EMPTY : plan.machineIcon(), plan == null ? "" : plan.machine(),
                    status, detail, selected.contains(node.id()), choices,
                    plan == null ? List.of() : plan.alternatives().stream().map(List::size).toList(),
                    node.children(), plan == null ? "" : plan.id().toString(), node.fluidTarget(),
                    plan == null ? List.of() : plan.fluidInputs(), plan == null ? List.of() : plan.fluidOutputs(),
                    plan == null ? ""
                            : (importedRecipes.containsKey(plan.id()) ? importedRecipes.get(plan.id()).source()
                            : plan.id().toString())));
        }
        // The blank count is reported only when the slot holds the backend's exact blank pattern,
        // matching what preflight accepts.
        int blanks = backend() != null && ItemStack.isSameItemSameComponents(inventory.getStackInSlot(CompilerInventory.BLANK_SLOT),
                backend().blankPattern()) ? inventory.getStackInSlot(CompilerInventory.BLANK_SLOT).getCount() : 0;
        return new CompilerSnapshot(actionRevision, backendId, PatternBackendRegistry.ids(), target.copy(),
                state.name(), connected, tree != null && !tree.ready(), !queue.isEmpty(), blanks,
                selected.size(), missing, completed, message, List.copyOf(rows), allowSubstitutions, fluidTarget);
    }

    /**
     * Adds the prefix once: "needs fluid" becomes "Pattern encoding: needs fluid", and a detail
     * already starting with "Pattern encoding" is returned unchanged.
     */
    private static String encodingDetail(String detail) {
        if (detail.isEmpty()) return "Pattern encoding is not available for this recipe.";
        return detail.startsWith("Pattern encoding") ? detail : "Pattern encoding: " + detail;
    }

    /**
     * Each real state switch restarts the animation clock and syncs the block to clients, since
     * state and stateStarted travel in the update tag.
     */
    private void setState(MachineState next) {
        if (state == next) return;
        state = next;
        stateStarted = level == null ? 0L : level.getGameTime();
        changed();
        syncVisual();
        if (next == MachineState.SCANNING) play(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.08F, 0.6F);
        if (next == MachineState.COMPLETE) play(SoundEvents.NOTE_BLOCK_CHIME.value(), 0.12F, 1.6F);
    }

    /**
     * A null player plays the sound to everyone nearby; the SOUNDS config option silences all
     * machine sounds.
     */
    private void play(SoundEvent sound, float volume, float pitch) {
        if (level != null && Config.SOUNDS.get())
            level.playSound(null, worldPosition, sound, SoundSource.BLOCKS, volume, pitch);
    }

    /**
     * Defaults to true, and loadAdditional keeps that default when the tag lacks the key.
     */
    private boolean allowSubstitutions = true;
    public MachineState getMachineState() { return state; }
    /**
     * Clamped at zero so a stateStarted later than the level's current time cannot give a negative
     * tick.
     */
    public long getAnimationTick() { return level == null ? 0L : Math.max(0L, level.getGameTime() - stateStarted); }
    public int revision() { return revision; }
    public int actionRevision() { return actionRevision; }

    /**
     * Detail comes from the plan's own reason first, then from a missing item output, then from
     * the backend, and is prefixed only when something is reported.
     */
    public RecipePreview previewRecipe(int nodeId, int choice) {
        if (tree == null || !tree.ready()) return null;
        RecipePlan plan = tree.previewRecipe(nodeId, choice);
        if (plan == null) return null;
        String detail = plan.unsupportedReason();
        if (detail.isEmpty() && !plan.supported()) detail = "This recipe has no encodable item output.";
        if (detail.isEmpty() && backend() != null) detail = backend().unsupportedReason(plan);
        return RecipePreview.fromPlan(plan, detail.isEmpty() ? "" : encodingDetail(detail));
    }

    /**
     * The slot must be valid for both the alternatives list and the inputs list of the node's
     * plan, otherwise null is returned.
     */
    public IngredientAlternatives ingredientAlternatives(int nodeId, int slot, String query, int offset, int limit) {
        if (tree == null || !tree.ready()) return null;
        RecipeNode node = tree.get(nodeId);
        if (node == null || node.plan() == null || slot < 0 || slot >= node.plan().alternatives().size()
                || slot >= node.plan().inputs().size()) return null;
        return IngredientAlternatives.search(node.plan().alternatives().get(slot), node.plan().inputs().get(slot), query, offset, limit);
    }

    private void syncVisual() { if (level != null) level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3); }

    /**
     * The queue is cleared first so no encode can run on the emptied inventory; each stack is
     * copied for dropping before its slot is emptied.
     */
    public void dropContents() {
        if (level == null || level.isClientSide) return;
        queue.clear();
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (!stack.isEmpty()) Containers.dropItemStack(level, worldPosition.getX(),
                    worldPosition.getY(), worldPosition.getZ(), stack.copy());
            inventory.setStackInSlot(slot, ItemStack.EMPTY);
        }
    }

    /**
     * The live connection is saved first so connectionData holds its current state. The saved
     * selection is the unapplied entries plus the current selections, the latter only while the
     * tree is ready; choices come from the tree when one exists.
     */
    @Override protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        saveConnection();
        tag.put("NetworkConnections", connectionData.copy());
        tag.put("Inventory", inventory.serializeNBT(registries));
        if (!target.isEmpty()) tag.put("Target", target.save(registries));
        if (!fluidTarget.isEmpty()) tag.put("FluidTarget", fluidTarget.save(registries));
        ListTag imports = new ListTag();
        importedRecipes.forEach((id, definition) -> {
            CompoundTag entry = new CompoundTag();
            entry.putString("Id", id.toString());
            entry.put("Definition", definition.save(registries));
            imports.add(entry);
        });
        tag.put("ImportedRecipes", imports);
        tag.putString("Backend", backendId);
        tag.putInt("Energy", energy.getEnergyStored());
        tag.putString("RedstoneMode", redstoneMode.name());
        tag.putBoolean("AllowSubstitutions", allowSubstitutions);
        tag.put("RecipeChoices", tree == null ? savedChoices.copy() : tree.saveChoices(registries));
        ListTag selection = savedSelection.copy();
        if (tree != null && tree.ready()) for (int id : selected) {
            RecipeNode node = tree.get(id);
            if (node != null && node.plan() != null) {
                CompoundTag entry = new CompoundTag();
                // Same entry layout as selectionEntry, built from the node's stored target instead
                // of its key.
                if (!node.fluidTarget().isEmpty()) entry.put("FluidTarget", node.fluidTarget().save(registries));
                else entry.put("Target", node.target().save(registries));
                entry.putString("Recipe", node.plan().id().toString());
                selection.add(entry);
            }
        }
        tag.put("SelectedRecipes", selection);
    }

    /**
     * An existing connection is torn down and saved under the old data before connectionData is
     * replaced.
     */
    @Override protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        if (networkConnection != null) disconnectNetwork();
        connectionData = tag.getCompound("NetworkConnections").copy();
        if (tag.contains("Inventory")) inventory.deserializeNBT(registries, tag.getCompound("Inventory"));
        target = ItemStack.parseOptional(registries, tag.getCompound("Target"));
        // A fluid target is read only when no item target was stored, which keeps at most one of
        // the two non-empty.
        fluidTarget = target.isEmpty() ? FluidStack.parseOptional(registries, tag.getCompound("FluidTarget")) : FluidStack.EMPTY;
        if (!target.isEmpty()) target = target.copyWithCount(1);
        if (!fluidTarget.isEmpty()) fluidTarget = fluidTarget.copyWithAmount(1);
        importedRecipes.clear();
        ListTag imports = tag.getList("ImportedRecipes", Tag.TAG_COMPOUND);
        // Only the first 128 entries are read, and only ids under patterncompiler:imported/ are
        // accepted; definitions that fail to load are logged and skipped.
        for (int i = 0; i < Math.min(128, imports.size()); i++) {
            CompoundTag entry = imports.getCompound(i);
            ResourceLocation id = ResourceLocation.tryParse(entry.getString("Id"));
            if (id == null || !id.getNamespace().equals("patterncompiler")
                    || !id.getPath().startsWith("imported/")) continue;
            try {
                importedRecipes.put(id, ProcessingDefinition.load(registries, entry.getCompound("Definition")));
            } catch (RuntimeException invalid) {
                PatternCompiler.LOGGER.warn(
                        "Ignored invalid imported processing recipe {} at {}", id, worldPosition);
            }
        }
        backendId = tag.getString("Backend");
        energy.restore(tag.getInt("Energy"));
        redstoneMode = RedstoneMode.fromName(tag.getString("RedstoneMode"));
        allowSubstitutions = !tag.contains("AllowSubstitutions") || tag.getBoolean("AllowSubstitutions");
        savedChoices = tag.getCompound("RecipeChoices").copy();
        savedSelection = tag.getList("SelectedRecipes", Tag.TAG_COMPOUND).copy();
        // Clearing redstoneInitialized makes the next reading only record the level, so a load
        // never fires a pulse.
        redstoneInitialized = false;
        pulsePending = false;
        connectionSuspended = false;
        invalidateCapabilities();
        // This class's saveAdditional writes no State key, so this branch is taken only for tags
        // built by getUpdateTag; world loads start in SCANNING or IDLE instead.
        if (tag.contains("State")) {
            try {
                state = MachineState.valueOf(tag.getString("State"));
            } catch (IllegalArgumentException ignored) {
                state = MachineState.IDLE;
            }
            stateStarted = tag.getLong("StateStarted");
        } else {
            state = hasTarget() ? MachineState.SCANNING : MachineState.IDLE;
        }
        // Node ids do not survive a reload, so the tree is rebuilt next tick and selections come
        // back only through savedSelection.
        tree = null;
        queue.clear();
        selected.clear();
        known = Set.of();
    }

    /**
     * Carries only what the client needs for visuals and animation: target, backend and state with
     * its start time.
     */
    @Override public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = new CompoundTag();
        if (!target.isEmpty()) tag.put("Target", target.save(registries));
        if (!fluidTarget.isEmpty()) tag.put("FluidTarget", fluidTarget.save(registries));
        tag.putString("Backend", backendId);
        tag.putString("State", state.name());
        tag.putLong("StateStarted", stateStarted);
        return tag;
    }

    @Override public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
