/*
 * Connects a pattern compiler block entity to a Refined Storage network as a single node, and pays
 * for compiler work with network energy. The constructor builds a node that tells the owner when
 * its network changes. It registers that node through a provider whose wrapper container cuts all
 * links once the connection is destroyed. initialize needs the owner's level and runs once; tick
 * keeps the node's active flag in step with isActive; destroy removes the container, also once.
 * Energy drawn but not yet spent is kept in prepaidEnergy, which is saved and loaded with the
 * block entity.
 */
package com.jalvedex.patterncompiler.compat.rs;

import com.jalvedex.patterncompiler.block.PatternCompilerBlockEntity;
import com.jalvedex.patterncompiler.network.CompilerNetworkConnection;
import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.energy.EnergyNetworkComponent;
import com.refinedmods.refinedstorage.api.network.impl.node.SimpleNetworkNode;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.api.network.node.NetworkNode;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;
import com.refinedmods.refinedstorage.common.api.support.network.ConnectionSink;
import com.refinedmods.refinedstorage.common.api.support.network.InWorldNetworkNodeContainer;
import com.refinedmods.refinedstorage.common.api.support.network.NetworkNodeContainerProvider;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.state.BlockState;

public final class RefinedStorageNetworkConnection implements CompilerNetworkConnection {
    private final PatternCompilerBlockEntity owner;
    private final SimpleNetworkNode node;
    private final NetworkNodeContainerProvider provider;

    private boolean initialized;
    /**
     * Once set it is never cleared; it silences change callbacks, detaches the container from the
     * graph and makes isActive false.
     */
    private boolean destroyed;
    // Energy already drawn from the network but not yet spent on an operation.
    private int prepaidEnergy;

    public RefinedStorageNetworkConnection(PatternCompilerBlockEntity owner) {
        this.owner = owner;
        this.node = new SimpleNetworkNode(1) {
            @Override
            public void setNetwork(Network network) {
                // Repeated calls with the same network do nothing, so the owner hears only of real
                // changes.
                if (getNetwork() == network) {
                    return;
                }

                super.setNetwork(network);
                // Network changes after destroy, such as those caused by provider.remove, are not
                // reported to the owner.
                if (!destroyed) {
                    owner.networkChanged();
                }
            }
        };
        this.provider = RefinedStorageApi.INSTANCE.createNetworkNodeContainerProvider();

        InWorldNetworkNodeContainer container = RefinedStorageApi.INSTANCE.createNetworkNodeContainer(owner, node)
            .build();

        // Wraps the default container so a destroyed connection drops out of the network graph.
        this.provider.addContainer(new InWorldNetworkNodeContainer() {
            @Override
            public boolean isRemoved() {
                return destroyed || container.isRemoved();
            }

            @Override
            public NetworkNode getNode() {
                return container.getNode();
            }

            @Override
            public BlockState getBlockState() {
                return container.getBlockState();
            }

            @Override
            public GlobalPos getPosition() {
                return container.getPosition();
            }

            @Override
            public BlockPos getLocalPosition() {
                return container.getLocalPosition();
            }

            @Override
            public String getName() {
                return container.getName();
            }

            @Override
            public int getPriority() {
                return container.getPriority();
            }

            @Override
            public Object createKey() {
                return container.createKey();
            }

            @Override
            public void addOutgoingConnections(ConnectionSink sink) {
                // A destroyed connection offers no outgoing links and accepts no incoming ones, so
                // graph rebuilds leave it isolated.
                if (!destroyed) {
                    container.addOutgoingConnections(sink);
                }
            }

            @Override
            public boolean canAcceptIncomingConnection(Direction direction, BlockState state) {
                return !destroyed &&
                    container.canAcceptIncomingConnection(direction, state);
            }
        });
    }

    public NetworkNodeContainerProvider provider() {
        return provider;
    }

    public Network network() {
        // Null whenever the connection is inactive, not only when no network is assigned.
        return isActive() ? node.getNetwork() : null;
    }

    @Override
    public boolean consumeEnergy(int fe) {
        Network network = network();
        if (fe <= 0 || network == null) {
            return false;
        }

        EnergyNetworkComponent energy = network.getComponent(EnergyNetworkComponent.class);
        // Only the shortfall beyond the prepaid balance is requested; with fe 100 and 30 prepaid,
        // 70 is asked for.
        int needed = Math.max(0, fe - prepaidEnergy);
        // Fails without drawing anything if the network holds less than the shortfall.
        if (energy.getStored() < needed) {
            return false;
        }

        // extract may deliver less than asked; whatever arrives is banked and the owner is marked
        // for saving. If 50 of 70 arrive, prepaid becomes 80 and the call fails, and the next call
        // for 100 asks for only 20.
        prepaidEnergy += (int) energy.extract(needed);
        owner.setChanged();
        if (prepaidEnergy < fe) {
            return false;
        }

        // Any surplus beyond fe stays prepaid for later calls.
        prepaidEnergy -= fe;
        return true;
    }

    @Override
    public void save(CompoundTag tag) {
        tag.putInt("PrepaidEnergy", prepaidEnergy);
    }

    @Override
    public void load(CompoundTag tag) {
        // Keeps loaded credit between 0 and 100000, so a bad tag cannot give negative or huge
        // credit; a missing key reads as 0.
        prepaidEnergy = Math.clamp(tag.getInt("PrepaidEnergy"), 0, 100000);
    }

    @Override
    public void initialize() {
        if (initialized || destroyed) {
            return;
        }

        initialized = true;
        provider.initialize(owner.getLevel(), owner::networkChanged);
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        destroyed = true;
        node.setActive(false);
        provider.remove(owner.getLevel());
    }

    @Override
    public void tick() {
        // Refreshed every tick before doWork, so the node follows graph and energy changes.
        node.setActive(isActive());
        node.doWork();
    }

    @Override
    public boolean isActive() {
        Network network = node.getNetwork();
        // A graph of more than one container is required, so a compiler alone on its own network
        // counts as inactive.
        if (!destroyed
            && !owner.isRemoved()
            && network != null
            && network.getComponent(GraphNetworkComponent.class).getContainers().size() > 1
        ) {
            // When energy is required, stored energy must cover the node's own usage.
            return !RefinedStorageApi.INSTANCE.isEnergyRequired()
                || network.getComponent(EnergyNetworkComponent.class).getStored() >= node.getEnergyUsage();
        }

        return false;
    }
}
