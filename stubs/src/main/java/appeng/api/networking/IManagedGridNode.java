// Stand-in for AE2's IManagedGridNode: a grid node set up by its owner, created in the world and saved with it.
package appeng.api.networking;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;

public interface IManagedGridNode {
    IManagedGridNode setInWorldNode(boolean inWorld);

    IManagedGridNode setTagName(String name);

    IManagedGridNode setFlags(GridFlags... flags);

    IManagedGridNode setIdlePowerUsage(double power);

    IManagedGridNode setVisualRepresentation(ItemLike visual);

    void create(Level level, BlockPos pos);

    void destroy();

    void loadFromNBT(CompoundTag tag);

    void saveToNBT(CompoundTag tag);

    void setOwningPlayer(Player player);

    boolean isActive();

    IGrid getGrid();

    IGridNode getNode();
}
