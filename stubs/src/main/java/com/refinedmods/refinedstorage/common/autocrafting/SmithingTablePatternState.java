// Stand-in for Refined Storage's SmithingTablePatternState: a smithing pattern's template, base and addition.
package com.refinedmods.refinedstorage.common.autocrafting;

import com.google.gson.JsonArray;
import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.common.support.resource.ItemResource;

public record SmithingTablePatternState(ItemResource template, ItemResource base, ItemResource addition) {
    public static final Codec<SmithingTablePatternState> CODEC = Codec.of(state -> {
        JsonArray json = new JsonArray();
        json.add(ItemResource.CODEC.write(state.template()));
        json.add(ItemResource.CODEC.write(state.base()));
        json.add(ItemResource.CODEC.write(state.addition()));
        return json;
    }, json -> new SmithingTablePatternState(ItemResource.CODEC.read(json.getAsJsonArray().get(0)),
            ItemResource.CODEC.read(json.getAsJsonArray().get(1)), ItemResource.CODEC.read(json.getAsJsonArray().get(2))));
}
