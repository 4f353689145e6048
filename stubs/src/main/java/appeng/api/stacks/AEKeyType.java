// Stand-in for AE2's AEKeyType: a kind of stored resource and the amount of it that one operation moves (a bucket of fluid).
package appeng.api.stacks;

public final class AEKeyType {
    private static final AEKeyType FLUIDS = new AEKeyType(1000);
    private final int amountPerOperation;

    private AEKeyType(int amountPerOperation) {
        this.amountPerOperation = amountPerOperation;
    }

    public static AEKeyType fluids() {
        return FLUIDS;
    }

    public int getAmountPerOperation() {
        return amountPerOperation;
    }
}
