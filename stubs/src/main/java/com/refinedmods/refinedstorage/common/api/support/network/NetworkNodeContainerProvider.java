// Stand-in for Refined Storage's NetworkNodeContainerProvider: a block entity's node containers, which join the network of what they connect to.
package com.refinedmods.refinedstorage.common.api.support.network;

import com.refinedmods.refinedstorage.api.network.Network;
import com.refinedmods.refinedstorage.api.network.node.GraphNetworkComponent;
import com.refinedmods.refinedstorage.common.controller.ControllerBlockEntity;
import com.refinedmods.refinedstorage.neoforge.api.RefinedStorageNeoForgeApi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public final class NetworkNodeContainerProvider {
    private final List<InWorldNetworkNodeContainer> containers = new ArrayList<>();
    private Runnable callback = () -> {};
    private boolean removed;

    public void addContainer(InWorldNetworkNodeContainer container) {
        containers.add(container);
    }

    /** Joins the network of the connected containers; the callback hears of each later change of that network. */
    public void initialize(Level level, Runnable callback) {
        this.callback = callback;
        this.removed = false;
        connect(level, containers.stream().map(container -> new Member(container, this)).toList());
    }

    /** Leaves the network; the containers it connected are regrouped without these. */
    public void remove(Level level) {
        removed = true;
        List<Member> neighbours = new ArrayList<>();
        for (InWorldNetworkNodeContainer container : containers) {
            container.getNode().setNetwork(null);
            for (Direction direction : Direction.values())
                visit(level, container.getLocalPosition().relative(direction), direction.getOpposite(), null, neighbours::add);
        }
        connect(level, neighbours);
    }

    private static void visit(Level level, BlockPos pos, Direction incoming, BlockState from, Consumer<Member> found) {
        NetworkNodeContainerProvider provider = level.getCapability(
                RefinedStorageNeoForgeApi.INSTANCE.getNetworkNodeContainerProviderCapability(), pos, incoming);
        if (provider == null || provider.removed) return;
        for (InWorldNetworkNodeContainer container : provider.containers)
            if (!container.isRemoved() && (from == null || container.canAcceptIncomingConnection(incoming, from)))
                found.accept(new Member(container, provider));
    }

    /** Groups the containers reachable from each start and gives each group the network of its controller, if any. */
    private static void connect(Level level, List<Member> starts) {
        Set<Object> done = new HashSet<>();
        for (Member start : starts) {
            if (start.container().isRemoved() || start.provider().removed || done.contains(start.container().createKey())) continue;
            Map<Object, Member> group = new LinkedHashMap<>(Map.of(start.container().createKey(), start));
            Deque<Member> queue = new ArrayDeque<>(List.of(start));
            while (!queue.isEmpty()) {
                InWorldNetworkNodeContainer from = queue.poll().container();
                from.addOutgoingConnections((pos, incoming) -> visit(level, pos, incoming, from.getBlockState(), member -> {
                    if (group.putIfAbsent(member.container().createKey(), member) == null) queue.add(member);
                }));
            }
            done.addAll(group.keySet());
            assign(group.values());
        }
    }

    /**
     * A group whose containers hold no controller root node gets a null network here, while
     * Refined Storage creates a network for every connected group of nodes.
     */
    private static void assign(Collection<Member> members) {
        Network network = members.stream()
                .map(member -> member.container().getNode() instanceof ControllerBlockEntity.RootNode root ? root.network() : null)
                .filter(Objects::nonNull).findFirst().orElse(null);
        Set<InWorldNetworkNodeContainer> containers = members.stream().map(Member::container).collect(Collectors.toSet());
        boolean regrouped = network != null && !network.getComponent(GraphNetworkComponent.class).getContainers().equals(containers);
        if (network != null) network.getComponent(GraphNetworkComponent.class).setContainers(containers);
        Set<NetworkNodeContainerProvider> changed = new LinkedHashSet<>();
        for (Member member : members) {
            if (regrouped || member.container().getNode().getNetwork() != network) changed.add(member.provider());
            member.container().getNode().setNetwork(network);
        }
        changed.forEach(provider -> provider.callback.run());
    }

    private record Member(InWorldNetworkNodeContainer container, NetworkNodeContainerProvider provider) {
    }
}
