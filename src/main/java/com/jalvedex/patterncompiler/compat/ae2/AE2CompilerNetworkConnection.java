/*
 * Connects a pattern compiler block entity to an Applied Energistics 2 grid by wrapping one
 * managed grid node that needs a channel and idles at 1 power. It passes node setup, teardown,
 * saving, loading and ownership straight through to that node, and it pays FE-priced energy costs
 * from the grid. Grid events return to the owner through a shared static listener, which marks the
 * owner changed or tells it the network changed. initialize must run once the owner has a level
 * and position.
 */
package com.jalvedex.patterncompiler.compat.ae2;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;
import appeng.api.config.PowerUnit;
import appeng.api.networking.GridFlags;
import appeng.api.networking.GridHelper;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import appeng.api.networking.energy.IEnergyService;

import com.jalvedex.patterncompiler.PatternCompiler;
import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.network.CompilerNetworkConnection;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.entity.player.Player;

public final class AE2CompilerNetworkConnection implements CompilerNetworkConnection, IInWorldGridNodeHost {
    /**
     * The listener holds no state, so one instance serves every connection; each callback is
     * handed its own owner.
     */
    private static final IGridNodeListener<PatternCompilerBlockEntity> LISTENER = new IGridNodeListener<>() {
        @Override
        public void onSaveChanges(PatternCompilerBlockEntity owner, IGridNode node) {
            owner.setChanged();
        }

        @Override
        public void onStateChanged(PatternCompilerBlockEntity owner, IGridNode node, State state) {
            owner.networkChanged();
        }

        @Override
        public void onGridChanged(PatternCompilerBlockEntity owner, IGridNode node) {
            owner.networkChanged();
        }

        @Override
        public void onInWorldConnectionChanged(PatternCompilerBlockEntity owner, IGridNode node) {
            owner.networkChanged();
        }
    };

    private final PatternCompilerBlockEntity owner;
    private final IManagedGridNode node;

    public AE2CompilerNetworkConnection(PatternCompilerBlockEntity owner) {
        this.owner = owner;
        // The node's data is stored under the tag name "ae2_node", the same key that load checks
        // for.
        this.node = GridHelper.createManagedNode(owner, LISTENER)
                .setInWorldNode(true)
                .setTagName("ae2_node")
                .setFlags(GridFlags.REQUIRE_CHANNEL)
                .setIdlePowerUsage(1)
                .setVisualRepresentation(PatternCompiler.COMPILER_ITEM.get());
    }

    @Override
    public void initialize() {
        node.create(owner.getLevel(), owner.getBlockPos());
    }

    @Override
    public void destroy() {
        node.destroy();
    }

    @Override
    public void load(CompoundTag tag) {
        // When the compound is absent, the node keeps its defaults, so a block saved without node
        // data still loads.
        if (tag.contains("ae2_node", Tag.TAG_COMPOUND)) {
            node.loadFromNBT(tag);
        }
    }

    @Override
    public void save(CompoundTag tag) {
        node.saveToNBT(tag);
    }

    @Override
    public void setOwner(Player player) {
        node.setOwningPlayer(player);
    }

    @Override
    public boolean isActive() {
        return node.isActive();
    }

    @Override
    public boolean consumeEnergy(int fe) {
        // A non-positive cost, or an inactive node or one with no grid, returns false before any
        // energy is touched.
        if (fe <= 0 || !isActive() || node.getGrid() == null) return false;
        IEnergyService energy = node.getGrid().getEnergyService();
        // The FE cost is converted to AE and then scaled by the configured power multiplier, so
        // the later extractions use ONE to avoid scaling twice.
        double amount = PowerMultiplier.CONFIG.multiply(PowerUnit.FE.convertTo(PowerUnit.AE, fe));
        // The simulated pass takes nothing, so a grid that cannot cover the full amount loses no
        // energy.
        if (energy.extractAEPower(amount, Actionable.SIMULATE, PowerMultiplier.ONE) < amount) return false;
        return energy.extractAEPower(amount, Actionable.MODULATE, PowerMultiplier.ONE) >= amount;
    }

    /**
     * The side is ignored, so every face exposes the same node.
     */
    @Override
    public IGridNode getGridNode(Direction side) {
        return node.getNode();
    }
}
