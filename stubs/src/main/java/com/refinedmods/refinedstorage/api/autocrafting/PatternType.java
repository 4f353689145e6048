// Stand-in for Refined Storage's PatternType (autocrafting): crafted in the network (internal) or by a machine (external).
package com.refinedmods.refinedstorage.api.autocrafting;

public enum PatternType {
    INTERNAL, EXTERNAL
}
