// Stand-in for Minecraft's ReloadableResourceManager: reads assets/NAMESPACE/PATH from the classpath and reloads its registered listeners.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.resources.ResourceLocation;

public class ReloadableResourceManager implements ResourceManager {
    private final List<PreparableReloadListener> listeners = new ArrayList<>();

    public void registerReloadListener(PreparableReloadListener listener) {
        listeners.add(listener);
    }

    public void reload() {
        // Runs only ResourceManagerReloadListener listeners, at once on this thread; the game
        // reloads every listener through prepare and apply stages.
        for (PreparableReloadListener listener : listeners)
            if (listener instanceof ResourceManagerReloadListener simple) simple.onResourceManagerReload(this);
    }

    @Override
    public BufferedReader openAsReader(ResourceLocation location) throws FileNotFoundException {
        String path = "assets/" + location.getNamespace() + "/" + location.getPath();
        InputStream stream = ReloadableResourceManager.class.getClassLoader().getResourceAsStream(path);
        if (stream == null) throw new FileNotFoundException(location.toString());
        return new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    }
}
