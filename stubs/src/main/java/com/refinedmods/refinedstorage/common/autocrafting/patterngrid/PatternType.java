// Stand-in for Refined Storage's PatternType (pattern grid): the kinds of pattern the grid encodes.
package com.refinedmods.refinedstorage.common.autocrafting.patterngrid;

public enum PatternType {
    CRAFTING, PROCESSING, STONECUTTER, SMITHING_TABLE
}
