// Stand-in for AE2's EncodedSmithingTablePattern: the data component of a smithing table pattern.
package appeng.crafting.pattern;

import appeng.api.stacks.AEItemKey;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import net.minecraft.resources.ResourceLocation;

public record EncodedSmithingTablePattern(AEItemKey template, AEItemKey base, AEItemKey addition, AEItemKey output,
        boolean canSubstitute, ResourceLocation recipeId) {
    public static final Codec<EncodedSmithingTablePattern> CODEC = Codec.of(pattern -> {
        JsonObject json = new JsonObject();
        json.add("template", AEItemKey.CODEC.write(pattern.template));
        json.add("base", AEItemKey.CODEC.write(pattern.base));
        json.add("addition", AEItemKey.CODEC.write(pattern.addition));
        json.add("output", AEItemKey.CODEC.write(pattern.output));
        json.addProperty("can_substitute", pattern.canSubstitute);
        json.addProperty("recipe", pattern.recipeId.toString());
        return json;
    }, json -> {
        JsonObject object = json.getAsJsonObject();
        return new EncodedSmithingTablePattern(AEItemKey.CODEC.read(object.get("template")), AEItemKey.CODEC.read(object.get("base")),
                AEItemKey.CODEC.read(object.get("addition")), AEItemKey.CODEC.read(object.get("output")),
                Codec.BOOL.read(object.get("can_substitute")), ResourceLocation.parse(object.get("recipe").getAsString()));
    });
}
