/*
 * Maps method names to runtime names using the official_to_srg.json resource on the classpath.
 * That resource is read as owner in slash form, then a "name#descriptor" key, then the runtime
 * name. Class names and descriptors are returned as given. When the resource is absent or
 * unreadable the map is empty and every name passes through unchanged.
 */
package dev.alrabex.common.mixin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class MLuaGeneratedMappingResolver implements MLuaMappingResolver {
    private final String loaderId;
    private final Map<String, Map<String, String>> methodMappings;

    public MLuaGeneratedMappingResolver(String loaderId) {
        this.loaderId = loaderId;
        this.methodMappings = loadMappings();
    }

    @Override
    public String loaderId() {
        return loaderId;
    }

    @Override
    public ResolvedMethod mapMethod(String owner, String method, String descriptor) {
        String runtimeMethod = method;
        Map<String, String> classMappings = methodMappings.get(owner.replace('.', '/'));
        if (classMappings != null) {
            if (descriptor != null && !descriptor.isEmpty()) {
                runtimeMethod = classMappings.getOrDefault(method + "#" + descriptor, runtimeMethod);
            }
            // Without an exact descriptor match, take the first mapping for this method name
            if (runtimeMethod.equals(method) && (descriptor == null || descriptor.isEmpty()
                    || !classMappings.containsKey(method + "#" + descriptor))) {
                String prefix = method + "#";
                for (Map.Entry<String, String> entry : classMappings.entrySet()) {
                    if (entry.getKey().startsWith(prefix)) {
                        runtimeMethod = entry.getValue();
                        break;
                    }
                }
            }
        }
        return new ResolvedMethod(owner, runtimeMethod, descriptor);
    }

    private Map<String, Map<String, String>> loadMappings() {
        // Any exception while opening or parsing the resource leaves an empty map rather than
        // failing construction.
        try (var stream = MLuaGeneratedMappingResolver.class.getClassLoader().getResourceAsStream("official_to_srg.json")) {
            if (stream == null) {
                return Map.of();
            }
            try (var reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                return new Gson().fromJson(reader, new TypeToken<Map<String, Map<String, String>>>() {}.getType());
            }
        } catch (Exception ignored) {
            return Map.of();
        }
    }
}
