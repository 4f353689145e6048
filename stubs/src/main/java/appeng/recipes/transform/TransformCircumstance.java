// Stand-in for AE2's TransformCircumstance: an explosion or immersion in one of some fluids.
package appeng.recipes.transform;

import net.minecraft.world.level.material.Fluid;

import java.util.List;

public final class TransformCircumstance {
    private final List<Fluid> fluids;

    private TransformCircumstance(List<Fluid> fluids) {
        this.fluids = fluids;
    }

    public static TransformCircumstance explosion() {
        return new TransformCircumstance(null);
    }

    public static TransformCircumstance fluid(Fluid... fluids) {
        return new TransformCircumstance(List.of(fluids));
    }

    public boolean isExplosion() {
        return fluids == null;
    }

    public boolean isFluid() {
        return fluids != null;
    }

    public List<Fluid> getFluidsForRendering() {
        return fluids == null ? List.of() : fluids;
    }
}
