// Stand-in for AE2's IEnergyService: the AE stored in a grid.
package appeng.api.networking.energy;

import appeng.api.config.Actionable;
import appeng.api.config.PowerMultiplier;

public interface IEnergyService {
    double extractAEPower(double amount, Actionable mode, PowerMultiplier multiplier);

    /** Stores AE in the grid; returns what did not fit. */
    double injectPower(double amount, Actionable mode);

    double getStoredPower();
}
