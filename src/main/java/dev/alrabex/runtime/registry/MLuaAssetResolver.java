/*
 * Turns script-supplied asset names into resource locations: "namespace:path" keeps its namespace,
 * while a bare name uses the owner mod id. A path without a slash gets defaultFolder prepended.
 * Texture and model resolution share this logic, and resolveTextureFile additionally maps the
 * result to a textures/… .png file location.
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.minecraft.MLuaResourceLocations;

import net.minecraft.class_2960;

public final class MLuaAssetResolver {
    private MLuaAssetResolver() {
    }

    public static class_2960 resolveTexture(String ownerModId, String value, String defaultFolder) {
        return resolve(ownerModId, value, defaultFolder);
    }

    public static class_2960 resolveModel(String ownerModId, String value, String defaultFolder) {
        return resolve(ownerModId, value, defaultFolder);
    }

    public static String resolveTextureString(String ownerModId, String value, String defaultFolder) {
        return resolveTexture(ownerModId, value, defaultFolder).toString();
    }

    public static String resolveModelString(String ownerModId, String value, String defaultFolder) {
        return resolveModel(ownerModId, value, defaultFolder).toString();
    }

    /**
     * Examples with defaultFolder "item": "mymod:item/sword" becomes
     * mymod:textures/item/sword.png; "mymod:gui/icon" becomes mymod:textures/item/gui/icon.png; a
     * path already starting textures/ and ending .png is returned unchanged.
     */
    public static class_2960 resolveTextureFile(String ownerModId, String value, String defaultFolder) {
        class_2960 logical = resolveTexture(ownerModId, value, defaultFolder);
        String path = MLuaResourceLocations.path(logical);
        if (path.startsWith("textures/") && path.endsWith(".png")) {
            return logical;
        }
        if (path.startsWith("item/") || path.startsWith("block/")) {
            return MLuaResourceLocations.build(MLuaResourceLocations.namespace(logical), "textures/" + path + ".png");
        }
        return MLuaResourceLocations.build(MLuaResourceLocations.namespace(logical), "textures/" + defaultFolder + "/" + path + ".png");
    }

    /**
     * Both arguments must be non-blank, otherwise IllegalArgumentException. Only the first colon
     * splits namespace from path, and a blank path after it is rejected.
     */
    private static class_2960 resolve(String ownerModId, String value, String defaultFolder) {
        if (ownerModId == null || ownerModId.isBlank()) {
            throw new IllegalArgumentException("[MLua] owner mod id is required for asset resolution");
        }
        if (value == null || value.isBlank()) {
            throw new IllegalArgumentException("[MLua] asset value is required");
        }
        String trimmed = value.trim();
        int colon = trimmed.indexOf(':');
        if (colon >= 0) {
            String namespace = trimmed.substring(0, colon);
            String path = trimmed.substring(colon + 1);
            if (path.isBlank()) {
                throw new IllegalArgumentException("[MLua] invalid asset location: " + value);
            }
            // A slash means the caller chose the folder, so "minecraft:gui/x" is kept as is, while
            // "minecraft:stone" with folder "block" becomes minecraft:block/stone.
            if (path.contains("/")) {
                return MLuaResourceLocations.build(namespace, path);
            }
            return MLuaResourceLocations.build(namespace, normalizePath(defaultFolder, path));
        }
        if (trimmed.contains("/")) {
            return MLuaResourceLocations.build(ownerModId, trimmed);
        }
        // For example, ("mymod", "sword", "item") resolves to mymod:item/sword.
        return MLuaResourceLocations.build(ownerModId, normalizePath(defaultFolder, trimmed));
    }

    private static String normalizePath(String defaultFolder, String path) {
        if (path.startsWith("item/") || path.startsWith("block/")) {
            return path;
        }
        return defaultFolder + "/" + path;
    }
}
