// Stand-in for AE2's EncodedProcessingPattern: the data component of a processing pattern (sparse inputs and outputs).
package appeng.crafting.pattern;

import appeng.api.stacks.GenericStack;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.List;

public record EncodedProcessingPattern(List<GenericStack> sparseInputs, List<GenericStack> sparseOutputs) {
    public static final Codec<EncodedProcessingPattern> CODEC = Codec.of(pattern -> {
        JsonObject json = new JsonObject();
        json.add("inputs", GenericStack.NULLABLE_LIST_CODEC.write(pattern.sparseInputs));
        json.add("outputs", GenericStack.NULLABLE_LIST_CODEC.write(pattern.sparseOutputs));
        return json;
    }, json -> new EncodedProcessingPattern(GenericStack.NULLABLE_LIST_CODEC.read(json.getAsJsonObject().get("inputs")),
            GenericStack.NULLABLE_LIST_CODEC.read(json.getAsJsonObject().get("outputs"))));
}
