// Stand-in for Refined Storage's Pattern: a resolved pattern with its layout.
package com.refinedmods.refinedstorage.api.autocrafting;

public record Pattern(PatternLayout layout) {
}
