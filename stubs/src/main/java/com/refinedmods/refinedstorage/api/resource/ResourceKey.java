// Stand-in for Refined Storage's ResourceKey: a resource (item, fluid) compared by value.
package com.refinedmods.refinedstorage.api.resource;

public interface ResourceKey {
}
