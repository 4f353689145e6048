package com.jalvedex.patterncompiler.pattern;

/** Identity of a resource independent of the requested amount. */
public interface ResourceKey {
}
