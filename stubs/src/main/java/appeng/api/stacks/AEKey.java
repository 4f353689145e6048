// Stand-in for AE2's AEKey: an item or fluid without amount, compared by value.
package appeng.api.stacks;

public abstract class AEKey {
    AEKey() {}
}
