/*
 * Immutable map from face name to texture string, built from a Lua value, a property map or a
 * single path. Face keys are normalized so aliases like "front" and "north" end up under one key,
 * with "all" for a texture used on every face. resolve maps each texture string through
 * MLuaAssetResolver to give a new descriptor.
 */
package dev.alrabex.runtime.registry;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.luaj.vm2.LuaTable;
import org.luaj.vm2.LuaValue;
import org.luaj.vm2.Varargs;

public record MLuaTextureDescriptor(Map<String, String> faces) {
    public MLuaTextureDescriptor {
        // Copies into a LinkedHashMap so insertion order is kept and later changes to the caller's
        // map cannot affect this descriptor.
        faces = Collections.unmodifiableMap(new LinkedHashMap<>(faces));
    }

    public static MLuaTextureDescriptor empty() {
        return new MLuaTextureDescriptor(Map.of());
    }

    public static MLuaTextureDescriptor all(String path) {
        // A null or blank path gives an empty descriptor rather than an "all" entry.
        return path == null || path.isBlank() ? empty() : single("all", path);
    }

    public static MLuaTextureDescriptor fromLua(LuaValue value) {
        // nil gives empty and a plain string becomes the "all" texture; under LuaJ's isstring,
        // numbers also count as strings here.
        if (value.isnil()) {
            return empty();
        }
        if (value.isstring()) {
            return single("all", value.tojstring());
        }
        if (!value.istable()) {
            throw new IllegalArgumentException("[MLua] Texture property must be a string or table");
        }
        LuaTable textures = value.checktable();
        Map<String, String> values = new LinkedHashMap<>();
        LuaValue key = LuaValue.NIL;
        // Standard LuaJ table walk: next(key) starting from NIL returns the following pair, and a
        // nil key ends the walk.
        while (true) {
            Varargs next = textures.next(key);
            key = next.arg1();
            if (key.isnil()) {
                break;
            }
            LuaValue textureValue = next.arg(2);
            // Entries whose values are not strings are skipped without error.
            if (textureValue.isstring()) {
                // Aliases collapse, so if both "front" and "north" are present the one visited
                // last by the table walk wins.
                values.put(normalizeFace(key.tojstring()), textureValue.tojstring());
            }
        }
        return new MLuaTextureDescriptor(values);
    }

    public static MLuaTextureDescriptor fromProperties(Map<String, Object> properties, String... keys) {
        // Keys are tried in order; the first whose value is a String or a Map decides the result,
        // and any later keys are ignored.
        for (String key : keys) {
            Object value = properties.get(key);
            if (value instanceof String path) {
                return single("all", path);
            }
            if (value instanceof Map<?, ?> textures) {
                Map<String, String> values = new LinkedHashMap<>();
                for (Map.Entry<?, ?> entry : textures.entrySet()) {
                    // Entries with null keys are skipped, since normalizeFace needs a key to
                    // lowercase.
                    if (entry.getKey() == null) {
                        continue;
                    }
                    Object textureValue = entry.getValue();
                    if (textureValue instanceof String textureString) {
                        values.put(normalizeFace(String.valueOf(entry.getKey())), textureString);
                    }
                }
                return new MLuaTextureDescriptor(values);
            }
        }
        // No key held a String or a Map, so the result is empty.
        return empty();
    }

    public boolean isEmpty() {
        return this.faces.isEmpty();
    }

    public String all() {
        return this.faces.get("all");
    }

    /**
     * Face keys stay as they are; only each texture string is rewritten by MLuaAssetResolver for
     * the given namespace and folder.
     */
    public MLuaTextureDescriptor resolve(String namespace, String folder) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Map.Entry<String, String> entry : faces.entrySet()) {
            values.put(entry.getKey(), MLuaAssetResolver.resolveTextureString(namespace, entry.getValue(), folder));
        }
        return values.isEmpty() ? empty() : new MLuaTextureDescriptor(values);
    }

    private static MLuaTextureDescriptor single(String key, String path) {
        return new MLuaTextureDescriptor(Map.of(key, path));
    }

    private static String normalizeFace(String key) {
        return switch (key.toLowerCase(Locale.ROOT)) {
            // Several aliases map to "all"; for example "layer0" and "TEXTURE" both become "all".
            case "all", "texture", "item", "layer0" -> "all";
            case "front", "north" -> "north";
            case "back", "south" -> "south";
            case "left", "west" -> "west";
            case "right", "east" -> "east";
            case "top", "up" -> "up";
            case "bottom", "down" -> "down";
            case "particle" -> "particle";
            // Unknown faces are kept, lowercased, so {"Side": "x"} gives the key "side".
            default -> key.toLowerCase(Locale.ROOT);
        };
    }
}
