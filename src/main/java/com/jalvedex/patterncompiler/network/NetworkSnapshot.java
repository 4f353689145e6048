package com.jalvedex.patterncompiler.network;

import com.jalvedex.patterncompiler.pattern.PatternSignature;

import java.util.Set;

/** Immutable view of a network's connection state and known pattern signatures. */
public record NetworkSnapshot(boolean connected, Set<PatternSignature> patterns) {
    public NetworkSnapshot {
        patterns = Set.copyOf(patterns);
    }

    public static NetworkSnapshot disconnected() {
        return new NetworkSnapshot(false, Set.of());
    }
}
