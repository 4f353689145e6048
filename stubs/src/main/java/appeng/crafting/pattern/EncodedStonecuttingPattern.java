// Stand-in for AE2's EncodedStonecuttingPattern: the data component of a stonecutting pattern.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

public record EncodedStonecuttingPattern(AEItemKey input, AEItemKey output, boolean canSubstitute, ResourceLocation recipeId) {
    public static final Codec<EncodedStonecuttingPattern> CODEC = Codec.of(pattern -> {
        JsonObject json = new JsonObject();
        json.add("input", AEItemKey.CODEC.write(pattern.input));
        json.add("output", AEItemKey.CODEC.write(pattern.output));
        json.addProperty("can_substitute", pattern.canSubstitute);
        json.addProperty("recipe", pattern.recipeId.toString());
        return json;
    }, json -> {
        JsonObject object = json.getAsJsonObject();
        return new EncodedStonecuttingPattern(AEItemKey.CODEC.read(object.get("input")), AEItemKey.CODEC.read(object.get("output")),
                Codec.BOOL.read(object.get("can_substitute")), ResourceLocation.parse(object.get("recipe").getAsString()));
    });
}
