// Stand-in for Minecraft's Language: English texts read from each loaded namespace's assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

public final class Language {
    private static final Language INSTANCE = new Language();
    private final Map<String, String> texts = new HashMap<>();

    /**
     * Texts load once, with the class, from the English file of each mod id in every
     * neoforge.mods.toml on the classpath; the game swaps in the chosen language on resource
     * reload.
     */
    private Language() {
        try {
            Enumeration<URL> files = Language.class.getClassLoader().getResources("META-INF/neoforge.mods.toml");
            while (files.hasMoreElements()) {
                String toml = new String(files.nextElement().openStream().readAllBytes(), StandardCharsets.UTF_8);
                java.util.regex.Matcher ids = java.util.regex.Pattern.compile("modId\\s*=\\s*\"([a-z0-9_]+)\"").matcher(toml);
                while (ids.find()) load(ids.group(1));
            }
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private void load(String namespace) throws IOException {
        var stream = Language.class.getClassLoader().getResourceAsStream("assets/" + namespace + "/lang/en_us.json");
        if (stream == null) return;
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                    .forEach(entry -> texts.putIfAbsent(entry.getKey(), entry.getValue().getAsString()));
        }
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    public String getOrDefault(String key, String fallback) {
        return texts.getOrDefault(key, fallback);
    }

    public boolean has(String key) {
        return texts.containsKey(key);
    }
}
