package net.minecraft.client.resources.language;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's I18n: English translations read from assets/<namespace>/lang/en_us.json on the classpath, for each namespace a key names. */
public class I18n {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();
    private static final Set<String> LOADED = new HashSet<>();

    public static boolean m_118936_(String key) {
        return TRANSLATIONS.containsKey(load(key));
    }

    /** Loads the language files of every dot-separated part of the key that names a namespace with one. */
    private static synchronized String load(String key) {
        for (String part : key.split("\\.")) {
            if (!LOADED.add(part)) continue;
            try (InputStream in = I18n.class.getClassLoader().getResourceAsStream("assets/" + part + "/lang/en_us.json")) {
                if (in == null) continue;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                json.entrySet().forEach(e -> TRANSLATIONS.putIfAbsent(e.getKey(), e.getValue().getAsString()));
            } catch (Exception ignored) {
                // An unreadable file leaves its keys untranslated.
            }
        }
        return key;
    }
}
