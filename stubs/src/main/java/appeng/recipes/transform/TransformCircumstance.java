// Stand-in for AE2's TransformCircumstance: an explosion or immersion in one of some fluids.
package appeng.recipes.transform;

import com.google.gson.JsonObject;
import net.minecraft.core.registries.BuiltInRegistries;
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

    /** As AE2 writes it in a recipe; a fluid circumstance names its fluid tag (here named after its first fluid, as vanilla's water and lava tags are). */
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.addProperty("type", isExplosion() ? "explosion" : "fluid");
        if (isFluid()) json.addProperty("tag", BuiltInRegistries.FLUID.getKey(fluids.get(0)).toString());
        return json;
    }
}
