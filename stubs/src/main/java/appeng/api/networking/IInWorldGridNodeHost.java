// Stand-in for AE2's IInWorldGridNodeHost: something in the world that exposes a grid node on its sides.
package appeng.api.networking;

import net.minecraft.core.Direction;

public interface IInWorldGridNodeHost {
    IGridNode getGridNode(Direction side);
}
