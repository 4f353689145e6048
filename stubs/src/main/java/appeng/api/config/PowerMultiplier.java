// Stand-in for AE2's PowerMultiplier: a factor applied to power amounts (CONFIG is AE2's usage multiplier, 1 by default).
package appeng.api.config;

public enum PowerMultiplier {
    ONE(1), CONFIG(1);

    public final double multiplier;

    PowerMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }

    public double multiply(double power) {
        return power * multiplier;
    }

    public double divide(double power) {
        return power / multiplier;
    }
}
