// Stand-in for AE2's InscriberProcessType.
package appeng.recipes.handlers;

public enum InscriberProcessType {
    INSCRIBE, PRESS
}
