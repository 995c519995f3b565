package com.example.roguelite.util;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Lookup de traductions côté serveur. On lit directement les lang/*.json du mod
 * (fr_fr / en_us) selon la langue du client qui déclenche l'action.
 */
public final class ModLang {

    private static final Map<String, Map<String, String>> CACHE = new HashMap<>();

    private ModLang() {
    }

    /** Choisit la langue serveur ("fr_fr"/"en_us") selon la langue du client initiateur. */
    public static String pick(String clientLanguage) {
        // Any tag starting with "fr", such as fr_ca, maps to fr_fr. Null or any other tag maps to
        // en_us.
        return clientLanguage != null && clientLanguage.toLowerCase(Locale.ROOT).startsWith("fr")
                ? "fr_fr" : "en_us";
    }

    /** Traduit une clé dans la langue donnée. Repli EN puis {@code fallback}. */
    public static String get(String lang, String key, String fallback) {
        String value = load(lang).get(key);
        // A missing key falls back to English before the caller's fallback is used.
        if (value == null && !lang.equals("en_us")) value = load("en_us").get(key);
        return value != null ? value : fallback;
    }

    /**
     * This is synchronized because CACHE is a plain HashMap and get calls load without holding any
     * other lock.
     */
    private static synchronized Map<String, String> load(String lang) {
        // Each language is loaded only once. A missing or unreadable file caches an empty map,
        // which is never retried.
        return CACHE.computeIfAbsent(lang, l -> {
            Map<String, String> map = new HashMap<>();
            try (InputStream in = ModLang.class.getResourceAsStream("/assets/roguelite/lang/" + l + ".json")) {
                if (in != null) {
                    JsonObject obj = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                    // A non-string value throws and ends the loop in the catch below. Entries
                    // added before that stay in the map.
                    obj.entrySet().forEach(e -> map.put(e.getKey(), e.getValue().getAsString()));
                }
            } catch (Exception ignored) {
            }
            return map;
        });
    }
}
