// Stand-in for Refined Storage's AutocraftingNetworkComponent: the patterns a network holds, found by output.
package com.refinedmods.refinedstorage.api.network.autocrafting;

import com.refinedmods.refinedstorage.api.autocrafting.Pattern;
import com.refinedmods.refinedstorage.api.resource.ResourceKey;

import java.util.ArrayList;
import java.util.List;

public final class AutocraftingNetworkComponent {
    private final List<Pattern> patterns = new ArrayList<>();

    public void add(Pattern pattern) {
        patterns.add(pattern);
    }

    public List<Pattern> getPatternsByOutput(ResourceKey output) {
        return patterns.stream()
                .filter(pattern -> pattern.layout().outputs().stream().anyMatch(amount -> amount.resource().equals(output)))
                .toList();
    }
}
