// Stand-in for Minecraft's Language lookup: reads assets/<namespace>/lang/en_us.json from the classpath with gson (host stand-in, not the game's code).
package net.minecraft.network.chat;

import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

final class Translations {
    private static final Map<String, String> ENTRIES = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    /** Loads the language file of every key segment that names a namespace, then looks the key up; unknown keys stay as they are. */
    static synchronized String get(String key) {
        for (String part : key.split("\\.")) if (part.matches("[a-z0-9_.-]+") && LOADED.add(part)) load(part);
        return ENTRIES.getOrDefault(key, key);
    }

    private static void load(String namespace) {
        String path = "assets/" + namespace + "/lang/en_us.json";
        try (InputStream in = Translations.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return;
            JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                    .entrySet().forEach(e -> ENTRIES.putIfAbsent(e.getKey(), e.getValue().getAsString()));
        } catch (IOException e) {
            throw new UncheckedIOException("Reading " + path, e);
        }
    }
}
