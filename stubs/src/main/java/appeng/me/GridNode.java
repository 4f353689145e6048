// Stand-in for AE2's GridNode: a managed in-world node that forms one grid with the nodes of neighbouring hosts.
package appeng.me;

import appeng.api.AECapabilities;
import appeng.api.networking.GridFlags;
import appeng.api.networking.IGrid;
import appeng.api.networking.IGridNode;
import appeng.api.networking.IGridNodeListener;
import appeng.api.networking.IInWorldGridNodeHost;
import appeng.api.networking.IManagedGridNode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class GridNode<T> implements IManagedGridNode, IGridNode {
    private final T owner;
    private final IGridNodeListener<? super T> listener;
    private final Set<GridFlags> flags = EnumSet.noneOf(GridFlags.class);
    private boolean inWorld;
    private String tagName = "gn";
    private double idlePower;
    private UUID ownerId;
    private Level level;
    private BlockPos pos;
    Grid grid;

    public GridNode(T owner, IGridNodeListener<? super T> listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public GridNode<T> setInWorldNode(boolean inWorld) {
        this.inWorld = inWorld;
        return this;
    }

    @Override
    public GridNode<T> setTagName(String name) {
        this.tagName = name;
        return this;
    }

    @Override
    public GridNode<T> setFlags(GridFlags... flags) {
        this.flags.clear();
        this.flags.addAll(List.of(flags));
        return this;
    }

    @Override
    public GridNode<T> setIdlePowerUsage(double power) {
        this.idlePower = power;
        return this;
    }

    /**
     * The visual is ignored in this stub, unlike AE2, whose managed node keeps it as the item that
     * represents the node.
     */
    @Override
    public GridNode<T> setVisualRepresentation(ItemLike visual) {
        return this;
    }

    /** Places the node in the world: it and every node reachable through neighbouring hosts form one grid. */
    @Override
    public void create(Level level, BlockPos pos) {
        if (this.level != null) throw new IllegalStateException("The grid node was already created");
        this.level = level;
        this.pos = pos;
        Grid.form(this);
    }

    /** Takes the node out of the world; the nodes it joined form their grids anew. */
    @Override
    public void destroy() {
        if (level == null) return;
        List<GridNode<?>> neighbours = neighbours();
        level = null;
        grid = null;
        Set<Grid> formed = new HashSet<>();
        for (GridNode<?> neighbour : neighbours) if (!formed.contains(neighbour.grid)) formed.add(Grid.form(neighbour));
        listener.onGridChanged(owner, this);
    }

    /** The created in-world nodes of the hosts on the six sides, found through the host capability or the block entity itself. */
    List<GridNode<?>> neighbours() {
        List<GridNode<?>> result = new ArrayList<>();
        if (!inWorld || level == null) return result;
        for (Direction side : Direction.values()) {
            BlockPos at = pos.relative(side);
            IInWorldGridNodeHost host = level.getCapability(AECapabilities.IN_WORLD_GRID_NODE_HOST, at, null);
            if (host == null && level.getBlockEntity(at) instanceof IInWorldGridNodeHost own) host = own;
            if (host != null && host.getGridNode(side.getOpposite()) instanceof GridNode<?> node && node.inWorld && node.level != null)
                result.add(node);
        }
        return result;
    }

    void gridChanged() {
        listener.onGridChanged(owner, this);
    }

    void stateChanged(IGridNodeListener.State state) {
        listener.onStateChanged(owner, this, state);
    }

    public T getOwner() {
        return owner;
    }

    @Override
    public void loadFromNBT(CompoundTag tag) {
        CompoundTag data = tag.getCompound(tagName);
        ownerId = data.contains("owner") ? UUID.fromString(data.getString("owner")) : null;
    }

    @Override
    public void saveToNBT(CompoundTag tag) {
        CompoundTag data = new CompoundTag();
        if (ownerId != null) data.putString("owner", ownerId.toString());
        tag.put(tagName, data);
    }

    @Override
    public void setOwningPlayer(Player player) {
        ownerId = player.getUUID();
        listener.onSaveChanges(owner, this);
    }

    @Override
    public UUID getOwningPlayerProfileId() {
        return ownerId;
    }

    /** Active while created in a grid that has power (the stand-in's controllers give both power and channels). */
    @Override
    public boolean isActive() {
        return grid != null && grid.isPowered();
    }

    @Override
    public IGrid getGrid() {
        return grid;
    }

    @Override
    public IGridNode getNode() {
        return level == null ? null : this;
    }

    @Override
    public double getIdlePowerUsage() {
        return idlePower;
    }

    @Override
    public boolean hasFlag(GridFlags flag) {
        return flags.contains(flag);
    }
}
