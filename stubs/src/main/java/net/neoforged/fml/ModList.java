// Stand-in for FML's ModList: which mods the host has loaded, as the host tells it.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private Set<String> loaded = Set.of();

    public static ModList get() {
        return INSTANCE;
    }

    public void setLoaded(String... modIds) {
        this.loaded = Set.of(modIds);
    }

    public boolean isLoaded(String modId) {
        return loaded.contains(modId);
    }
}
