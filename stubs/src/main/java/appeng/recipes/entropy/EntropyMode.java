// Stand-in for AE2's EntropyMode.
package appeng.recipes.entropy;

import java.util.Locale;

public enum EntropyMode {
    HEAT, COOL;

    public String getSerializedName() {
        return name().toLowerCase(Locale.ROOT);
    }
}
