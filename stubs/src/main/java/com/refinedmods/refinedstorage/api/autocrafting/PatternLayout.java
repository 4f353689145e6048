// Stand-in for Refined Storage's PatternLayout: a pattern's ingredients, outputs (primary first) and type.
package com.refinedmods.refinedstorage.api.autocrafting;

import com.refinedmods.refinedstorage.api.resource.ResourceAmount;

import java.util.List;

public record PatternLayout(List<Ingredient> ingredients, List<ResourceAmount> outputs, PatternType type) {
}
