/*
 * Reads official_to_srg.json from the classpath into a shared cache that maps each class name to a
 * map of method key to mapped name. Callers then resolve a method by its name and descriptor,
 * falling back to the bare name.
 */
package dev.alrabex.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loads the official-to-SRG method name mapping and resolves method names against it.
 */
public final class MLuaTransformer {
    private static final Logger LOGGER = LoggerFactory.getLogger("MLuaTransformer");

    /**
     * Shared cache; loadNameMapping returns this same mutable instance to every caller, including
     * the transformer's constructor.
     */
    private static final Map<String, Map<String, String>> nameMapping = new HashMap<>();

    private MLuaTransformer() {}

    public static synchronized Map<String, Map<String, String>> loadNameMapping() {
        // An empty map means nothing has been loaded yet, so a missing file, or a failure that
        // added no entries, is retried on the next call.
        if (!nameMapping.isEmpty()) return nameMapping;

        try (InputStream is =
                    MLuaTransformer.class.getClassLoader().getResourceAsStream("official_to_srg.json")) {
            if (is != null) {
                // Expects a top-level object keyed by class name whose values are objects of
                // method key to a name string; any other shape throws and is logged below.
                JsonObject root = JsonParser.parseReader(new InputStreamReader(is)).getAsJsonObject();
                for (Map.Entry<String, JsonElement> classEntry : root.entrySet()) {
                    String className = classEntry.getKey();
                    JsonObject methods = classEntry.getValue().getAsJsonObject();
                    Map<String, String> methodMap = new HashMap<>();
                    for (Map.Entry<String, JsonElement> methodEntry : methods.entrySet()) {
                        methodMap.put(methodEntry.getKey(), methodEntry.getValue().getAsString());
                    }
                    nameMapping.put(className, methodMap);
                }
                LOGGER.info("[MLua] Loaded name mapping for {} classes", nameMapping.size());
            } else {
                LOGGER.warn("[MLua] official_to_srg.json not found on classpath");
            }
        } catch (Exception e) {
            LOGGER.error("[MLua] Failed to load name mapping", e);
        }

        return nameMapping;
    }

    public static String resolveMethodName(
            String className, String methodName, String methodDesc, Map<String, Map<String, String>> mapping) {
        Map<String, String> classMapping = mapping.get(className);
        if (classMapping == null) return null;

        // The key is the name, a space and the descriptor, so tick with ()V gives "tick ()V". If
        // that is absent or the descriptor is empty, the bare name tick is tried. Null means the
        // class is unmapped or neither key exists.
        String key = methodName + (methodDesc.isEmpty() ? "" : " " + methodDesc);
        String resolved = classMapping.get(key);
        if (resolved == null) {
            resolved = classMapping.get(methodName);
        }
        return resolved;
    }
}
