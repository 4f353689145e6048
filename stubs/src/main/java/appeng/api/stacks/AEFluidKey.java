// Stand-in for AE2's AEFluidKey: a fluid with its data components, without amount.
package appeng.api.stacks;

import com.mojang.serialization.Codec;
import net.neoforged.neoforge.fluids.FluidStack;

public final class AEFluidKey extends AEKey {
    public static final Codec<AEFluidKey> CODEC = Codec.of(key -> FluidStack.CODEC.write(key.stack), json -> of(FluidStack.CODEC.read(json)));

    private final FluidStack stack;

    private AEFluidKey(FluidStack stack) {
        this.stack = stack.copyWithAmount(1);
    }

    /** The key of a stack, or null for an empty stack. */
    public static AEFluidKey of(FluidStack stack) {
        return stack == null || stack.isEmpty() ? null : new AEFluidKey(stack);
    }

    public FluidStack toStack(int amount) {
        return stack.copyWithAmount(amount);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AEFluidKey key && FluidStack.isSameFluidSameComponents(stack, key.stack);
    }

    @Override
    public int hashCode() {
        return FluidStack.hashFluidAndComponents(stack);
    }

    @Override
    public String toString() {
        return stack.getFluid().toString();
    }
}
