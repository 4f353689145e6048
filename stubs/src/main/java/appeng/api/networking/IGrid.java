// Stand-in for AE2's IGrid: a network of connected grid nodes and its services.
package appeng.api.networking;

import appeng.api.networking.crafting.ICraftingService;
import appeng.api.networking.energy.IEnergyService;

public interface IGrid {
    ICraftingService getCraftingService();

    IEnergyService getEnergyService();
}
