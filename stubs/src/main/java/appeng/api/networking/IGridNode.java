// Stand-in for AE2's IGridNode: a node of a grid, active when its grid is powered and gives it a channel.
package appeng.api.networking;

import java.util.UUID;

public interface IGridNode {
    IGrid getGrid();

    boolean isActive();

    UUID getOwningPlayerProfileId();

    double getIdlePowerUsage();

    boolean hasFlag(GridFlags flag);
}
