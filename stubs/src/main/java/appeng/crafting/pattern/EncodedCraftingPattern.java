// Stand-in for AE2's EncodedCraftingPattern: the data component of a crafting pattern (3x3 sparse inputs, result, recipe id).
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

import java.util.List;

public record EncodedCraftingPattern(List<GenericStack> inputs, GenericStack result, boolean canSubstitute,
        boolean canSubstituteFluids, ResourceLocation recipeId) {
    public static final Codec<EncodedCraftingPattern> CODEC = Codec.of(pattern -> {
        JsonObject json = new JsonObject();
        json.add("inputs", GenericStack.NULLABLE_LIST_CODEC.write(pattern.inputs));
        json.add("result", GenericStack.NULLABLE_CODEC.write(pattern.result));
        json.addProperty("can_substitute", pattern.canSubstitute);
        json.addProperty("can_substitute_fluids", pattern.canSubstituteFluids);
        json.addProperty("recipe", pattern.recipeId.toString());
        return json;
    }, json -> {
        JsonObject object = json.getAsJsonObject();
        return new EncodedCraftingPattern(GenericStack.NULLABLE_LIST_CODEC.read(object.get("inputs")),
                GenericStack.NULLABLE_CODEC.read(object.get("result")), Codec.BOOL.read(object.get("can_substitute")),
                Codec.BOOL.read(object.get("can_substitute_fluids")), ResourceLocation.parse(object.get("recipe").getAsString()));
    });
}
