// Stand-in for NeoForge's SizedFluidIngredient: accepted fluids and the amount a recipe needs.
package net.neoforged.neoforge.fluids.crafting;

import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.fluids.FluidStack;

import java.util.Arrays;
import java.util.List;

/**
 * Fluids match here only by membership in this list, while NeoForge's ingredient can also match by
 * tag.
 */
public final class SizedFluidIngredient {
    private final List<Fluid> fluids;
    private final int amount;

    private SizedFluidIngredient(List<Fluid> fluids, int amount) {
        this.fluids = List.copyOf(fluids);
        this.amount = amount;
    }

    public static SizedFluidIngredient of(int amount, Fluid... fluids) {
        return new SizedFluidIngredient(Arrays.asList(fluids), amount);
    }

    public int amount() {
        return amount;
    }

    public FluidStack[] getFluids() {
        return fluids.stream().map(fluid -> new FluidStack(fluid, amount)).toArray(FluidStack[]::new);
    }

    public boolean test(FluidStack stack) {
        return fluids.contains(stack.getFluid()) && stack.getAmount() >= amount;
    }
}
