// Stand-in for Refined Storage's PatternState: the data component that makes a pattern item an encoded pattern of a type.
package com.refinedmods.refinedstorage.common.autocrafting;

import com.google.gson.JsonPrimitive;
import com.mojang.serialization.Codec;
import com.refinedmods.refinedstorage.common.autocrafting.patterngrid.PatternType;

public record PatternState(PatternType type) {
    public static final Codec<PatternState> CODEC = Codec.of(
            state -> new JsonPrimitive(state.type().name()), json -> new PatternState(PatternType.valueOf(json.getAsString())));
}
