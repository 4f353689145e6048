// Stand-in for AE2's Actionable: whether an operation is only simulated or really done.
package appeng.api.config;

public enum Actionable {
    MODULATE, SIMULATE
}
