/*
 * Holds pattern backends in a static, insertion-ordered map keyed by id, which initialize fills
 * for each supported storage mod that is loaded. Lookups, the id list and the default id all read
 * that map, so initialize must run before them. registerCapabilities builds its own backend
 * instances and does not touch the map.
 */
package com.jalvedex.patterncompiler.pattern;

import com.jalvedex.patterncompiler.compat.ae2.AE2PatternBackend;
import com.jalvedex.patterncompiler.compat.rs.RefinedStoragePatternBackend;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.neoforged.fml.ModList;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

public final class PatternBackendRegistry {
    private static final Map<String, PatternBackend> BACKENDS = new LinkedHashMap<>();

    private PatternBackendRegistry() {}

    public static void initialize() {
        if (ModList.get().isLoaded("ae2")) register(new AE2PatternBackend());
        if (ModList.get().isLoaded("refinedstorage")) register(new RefinedStoragePatternBackend());
    }

    public static void register(final PatternBackend backend) {
        // putIfAbsent keeps the first backend under an id, and a second backend with the same id
        // throws instead of replacing it.
        if (BACKENDS.putIfAbsent(backend.id(), backend) != null) {
            throw new IllegalStateException("Duplicate pattern backend " + backend.id());
        }
    }

    public static void registerCapabilities(final RegisterCapabilitiesEvent event) {
        if (ModList.get().isLoaded("ae2")) new AE2PatternBackend().registerCapabilities(event);
        if (ModList.get().isLoaded("refinedstorage")) new RefinedStoragePatternBackend().registerCapabilities(event);
    }

    public static Collection<PatternBackend> all() {
        return Collections.unmodifiableCollection(BACKENDS.values());
    }

    public static List<String> ids() {
        return List.copyOf(BACKENDS.keySet());
    }

    public static Optional<PatternBackend> get(final String id) {
        return Optional.ofNullable(BACKENDS.get(id));
    }

    public static String defaultId() {
        // The map keeps insertion order, so the first registered id wins; with both mods loaded
        // the ae2 backend is the default.
        return BACKENDS.isEmpty() ? "" : BACKENDS.keySet().iterator().next();
    }
}
