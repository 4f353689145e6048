// Stand-in for Refined Storage's StonecutterPatternState: a stonecutter pattern's input and chosen output.
package com.refinedmods.refinedstorage.common.autocrafting;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

public record StonecutterPatternState(ItemResource input, ItemResource selectedOutput) {
    public static final Codec<StonecutterPatternState> CODEC = Codec.of(state -> {
        JsonObject json = new JsonObject();
        json.add("input", ItemResource.CODEC.write(state.input()));
        json.add("output", ItemResource.CODEC.write(state.selectedOutput()));
        return json;
    }, json -> new StonecutterPatternState(ItemResource.CODEC.read(json.getAsJsonObject().get("input")),
            ItemResource.CODEC.read(json.getAsJsonObject().get("output"))));
}
