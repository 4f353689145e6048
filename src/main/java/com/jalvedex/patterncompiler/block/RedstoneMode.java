/*
 * Redstone control modes with display labels, a check on power state, and name parsing that falls
 * back to IGNORE for unknown names.
 */
package com.jalvedex.patterncompiler.block;

public enum RedstoneMode {
    IGNORE("Ignore"), HIGH("High"), LOW("Low"), PULSE("Pulse");
    private final String label;
    RedstoneMode(String label) { this.label = label; }
    public String label() { return label; }
    public boolean allowsWork(boolean powered) {
        // IGNORE and PULSE always pass this check, HIGH needs power, and LOW needs no power.
        return this != HIGH && this != LOW || (this == HIGH) == powered;
    }
    public static RedstoneMode fromName(String name) {
        try { return valueOf(name); } catch (IllegalArgumentException ignored) { return IGNORE; }
    }
}
