// Stand-in for JEI's NeoForgeTypes: the ingredient kind of fluid stacks.
package mezz.jei.api.neoforge;

import mezz.jei.api.ingredients.IIngredientType;
import net.neoforged.neoforge.fluids.FluidStack;

public final class NeoForgeTypes {
    public static final IIngredientType<FluidStack> FLUID_STACK = () -> FluidStack.class;

    private NeoForgeTypes() {}
}
