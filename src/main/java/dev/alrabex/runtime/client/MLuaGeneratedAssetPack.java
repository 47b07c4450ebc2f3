/*
 * Builds a resource pack in memory from content registered through the loader registry and serves
 * it to the game's resource system. generate() fills a map from slash-separated paths such as
 * "assets/ns/models/item/x.json" to UTF-8 bytes. It adds pack metadata, an optional icon and fixed
 * mlua fallback files, then item and block models, blockstates, recipes, loot tables and tags, and
 * publishes the result into the static DATA field. PackResourcesImpl reads DATA on every lookup,
 * so generate() must run before a pack from createPack() is queried, and a later generate()
 * changes what existing pack objects return.
 */
package dev.alrabex.runtime.client;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.alrabex.core.MLuaLogger;
import dev.alrabex.loaderapi.GeneratedAssetKind;
import dev.alrabex.loaderapi.RegistryKind;
import dev.alrabex.minecraft.MLuaResourceLocations;
import dev.alrabex.runtime.registry.MLuaAssetResolver;
import dev.alrabex.runtime.registry.MLuaLoaderRegistry;
import dev.alrabex.runtime.registry.MLuaTextureDescriptor;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2960;
import net.minecraft.class_3255;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3270;
import net.minecraft.class_3272;
import net.minecraft.class_7367;

public final class MLuaGeneratedAssetPack {
    /**
     * Returned as the pack id by method_14409; the constructor passes the same literal to the
     * superclass.
     */
    private static final String PACK_ID = "mlua_generated_assets";
    /**
     * Replaced as a whole and never mutated in place; volatile so a map published by generate() on
     * one thread is seen by lookups on another. It stays empty until a generate() call publishes
     * content.
     */
    private static volatile Map<String, byte[]> DATA = Map.of();

    private MLuaGeneratedAssetPack() {
    }

    public static void generate() {
        Map<String, byte[]> data = new HashMap<>();
        try {
            data.put("pack.mcmeta", packMeta().getBytes(StandardCharsets.UTF_8));
            // Added only when /Icon.png is on the classpath, so the base count below is 4 or 5
            // entries.
            copyRootResource(data, "pack.png", "/Icon.png");
            writeDefaults(data);
            // Taken after the fixed entries so the later comparison counts only registry-driven
            // output. With the icon present baseSize is 5, and an empty registry leaves size at 5,
            // so DATA becomes the empty map. A generated path that overwrites an existing key does
            // not raise the size.
            int baseSize = data.size();
            writeItems(data);
            writeBlocks(data);
            writeRecipes(data);
            writeLootTables(data);
            writeBlockStates(data);
            writeTags(data);

            // Only publish the pack when more than the fixed base resources were produced
            DATA = data.size() > baseSize ? Map.copyOf(data) : Map.of();
            // Item and block counts are registry id counts, and the tag figure sums the three tag
            // kinds; they are not counts of written entries.
            MLuaLogger.LOGGER.info(
                "Generated MLua pack with {} resources (items={}, blocks={}, recipes={}, lootTables={}, blockstates={}, tags={})",
                data.size(),
                MLuaLoaderRegistry.getRegisteredIds(RegistryKind.ITEM).size(),
                MLuaLoaderRegistry.getRegisteredIds(RegistryKind.BLOCK).size(),
                MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.RECIPE).size(),
                MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.LOOT_TABLE).size(),
                MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.BLOCKSTATE).size(),
                MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.ITEM_TAG).size()
                    + MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.BLOCK_TAG).size()
                    + MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.ENTITY_TYPE_TAG).size()
            );
        } catch (IOException exception) {
            // DATA is not reassigned on this path, so it keeps whatever an earlier call published.
            MLuaLogger.LOGGER.warn("Failed to generate MLua pack in memory", exception);
        }
    }

    /**
     * True only after a generate() call published more than the fixed base entries.
     */
    public static boolean hasGeneratedContent() {
        return !DATA.isEmpty();
    }

    /**
     * Three fallback files under the mlua namespace: an item model on the barrier texture, a stone
     * cube_all block model, and a blockstate whose single "" variant matches every state and
     * points at that block model.
     */
    private static void writeDefaults(Map<String, byte[]> data) {
        JsonObject itemModel = new JsonObject();
        itemModel.addProperty("parent", "minecraft:item/generated");
        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", "minecraft:item/barrier");
        itemModel.add("textures", textures);
        put(data, "assets/mlua/models/item/default.json", itemModel.toString());

        JsonObject blockModel = new JsonObject();
        blockModel.addProperty("parent", "minecraft:block/cube_all");
        JsonObject blockTextures = new JsonObject();
        blockTextures.addProperty("all", "minecraft:block/stone");
        blockModel.add("textures", blockTextures);
        put(data, "assets/mlua/models/block/default.json", blockModel.toString());

        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        JsonObject defaultVariant = new JsonObject();
        defaultVariant.addProperty("model", "mlua:block/default");
        variants.add("", defaultVariant);
        blockState.add("variants", variants);
        put(data, "assets/mlua/blockstates/default.json", blockState.toString());
    }

    /**
     * Lookups on the returned pack read the static DATA at call time, so the result follows later
     * generate() calls.
     */
    public static PackResourcesImpl createPack() {
        return new PackResourcesImpl(DATA);
    }

    private static String packMeta() {
        // Produces {"pack":{"pack_format":15,"description":...}}; method_14407 parses this back
        // and hands over the inner "pack" object.
        JsonObject root = new JsonObject();
        JsonObject pack = new JsonObject();
        pack.addProperty("pack_format", 15);
        pack.addProperty("description", "MLua generated assets");
        root.add("pack", pack);
        return root.toString();
    }

    /**
     * Parent precedence for items: explicit model, then a block with the same id, then a texture,
     * then a copy source when the copy-model flag is set, then the barrier placeholder.
     */
    private static void writeItems(Map<String, byte[]> data) throws IOException {
        for (String entryId : MLuaLoaderRegistry.getRegisteredIds(RegistryKind.ITEM)) {
            String namespace = namespaceOf(entryId);
            String path = pathOf(entryId);
            // Rebuilt from the split parts so an id without a colon, such as "stick", is checked
            // against blocks as "minecraft:stick".
            String key = namespace + ":" + path;

            JsonObject model = new JsonObject();
            // Must be non-null, because isEmpty() is called on it whenever no explicit model or
            // same-id block exists.
            MLuaTextureDescriptor texture = MLuaLoaderRegistry.getItemTexture(namespace, path);
            String rawModel = MLuaLoaderRegistry.getItemModel(namespace, path);
            String copyFrom = MLuaLoaderRegistry.getItemCopy(namespace, path);
            boolean copyModel = MLuaLoaderRegistry.getItemCopyModel(namespace, path);

            if (rawModel != null && !rawModel.isBlank()) {
                model.addProperty("parent", rawModel);
            } else if (MLuaLoaderRegistry.getRegisteredIds(RegistryKind.BLOCK).contains(key)) {
                // An item "foo:ore" that is also a block gets parent "foo:block/ore", the block
                // model writeBlocks emits.
                model.addProperty("parent", namespace + ":block/" + path);
            } else if (!texture.isEmpty()) {
                model.addProperty("parent", "minecraft:item/generated");
                writeItemTexture(model, texture);
            } else if (copyModel && copyFrom != null && !copyFrom.isBlank()) {
                // The copy source is resolved to a model string with the "item" kind, relative to
                // this entry's namespace.
                model.addProperty("parent", MLuaAssetResolver.resolveModelString(namespace, copyFrom, "item"));
            } else {
                model.addProperty("parent", "minecraft:item/generated");
                writePlaceholderItemTexture(model);
            }

            // For "foo:wand" this writes "assets/foo/models/item/wand.json".
            put(data, "assets/" + namespace + "/models/item/" + path + ".json", model.toString());
        }
    }

    /**
     * Parent precedence is: a texture, then an explicit model, then a copy source (when CopyModel
     * is set), then the stone placeholder. Every block also gets a blockstate file.
     */
    private static void writeBlocks(Map<String, byte[]> data) throws IOException {
        for (String keyId : MLuaLoaderRegistry.getRegisteredIds(RegistryKind.BLOCK)) {
            String namespace = namespaceOf(keyId);
            String path = pathOf(keyId);
            String key = namespace + ":" + path;

            JsonObject model = new JsonObject();
            MLuaTextureDescriptor texture = MLuaLoaderRegistry.getBlockTexture(namespace, path);
            String rawModel = MLuaLoaderRegistry.getBlockModel(namespace, path);
            String copyFrom = MLuaLoaderRegistry.getBlockCopy(namespace, path);
            boolean copyModel = MLuaLoaderRegistry.getBlockCopyModel(namespace, path);

            if (!texture.isEmpty()) {
                // A single "all" texture uses cube_all with one key; otherwise cube is used with
                // the six faces plus particle.
                String parent = texture.all() != null ? "minecraft:block/cube_all" : "minecraft:block/cube";
                model.addProperty("parent", parent);
                writeBlockTextures(model, texture);
            } else if (rawModel != null && !rawModel.isBlank()) {
                model.addProperty("parent", rawModel);
            } else if (copyModel && copyFrom != null && !copyFrom.isBlank()) {
                model.addProperty("parent", MLuaAssetResolver.resolveModelString(namespace, copyFrom, "block"));
            } else {
                model.addProperty("parent", "minecraft:block/cube_all");
                writePlaceholderBlockTextures(model);
            }

            put(data, "assets/" + namespace + "/models/block/" + path + ".json", model.toString());

            // A registered blockstate for this id wins; otherwise a single-variant state points at
            // this block's model. The default is built on every pass because getOrDefault
            // evaluates its argument. deepCopy keeps the serialized object separate from the one
            // held by the registry.
            JsonObject blockState = MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.BLOCKSTATE).getOrDefault(key, defaultBlockState(namespace, path)).deepCopy();

            put(data, "assets/" + namespace + "/blockstates/" + path + ".json", blockState.toString());
        }
    }

    private static void writeRecipes(Map<String, byte[]> data) {
        writeDataObjects(data, "recipes", MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.RECIPE));
    }

    private static void writeLootTables(Map<String, byte[]> data) {
        writeDataObjects(data, "loot_tables", MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.LOOT_TABLE));
    }

    private static void writeBlockStates(Map<String, byte[]> data) {
    }

    private static void writeTags(Map<String, byte[]> data) {
        writeDataObjects(data, "tags/items", MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.ITEM_TAG));
        writeDataObjects(data, "tags/blocks", MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.BLOCK_TAG));
        writeDataObjects(data, "tags/entity_types", MLuaLoaderRegistry.getGeneratedAssets(GeneratedAssetKind.ENTITY_TYPE_TAG));
    }

    /**
     * Each id is split at its first colon. "foo:bar/baz" under "recipes" becomes
     * "data/foo/recipes/bar/baz.json", and an id without a colon lands in the minecraft namespace.
     */
    private static void writeDataObjects(Map<String, byte[]> data, String directory, Map<String, JsonObject> values) {
        values.forEach((id, object) -> put(data, "data/" + namespaceOf(id) + "/" + directory + "/" + pathOf(id) + ".json", object.toString()));
    }

    private static void writeBlockTextures(JsonObject model, MLuaTextureDescriptor texture) {
        JsonObject textures = new JsonObject();
        if (texture.all() != null) {
            textures.addProperty("all", texture.all());
        } else {
            // Each face takes its own entry, else the "all" entry, else stone. With faces {up: a,
            // all: b}, up gets a and the other five faces get b.
            textures.addProperty("north", texture.faces().getOrDefault("north", texture.faces().getOrDefault("all", "minecraft:block/stone")));
            textures.addProperty("south", texture.faces().getOrDefault("south", texture.faces().getOrDefault("all", "minecraft:block/stone")));
            textures.addProperty("east", texture.faces().getOrDefault("east", texture.faces().getOrDefault("all", "minecraft:block/stone")));
            textures.addProperty("west", texture.faces().getOrDefault("west", texture.faces().getOrDefault("all", "minecraft:block/stone")));
            textures.addProperty("up", texture.faces().getOrDefault("up", texture.faces().getOrDefault("all", "minecraft:block/stone")));
            textures.addProperty("down", texture.faces().getOrDefault("down", texture.faces().getOrDefault("all", "minecraft:block/stone")));
            // Particle takes an explicit "particle" entry, else the first face value in the map's
            // iteration order, else stone.
            textures.addProperty("particle", texture.faces().getOrDefault("particle", firstTexture(texture, "minecraft:block/stone")));
        }

        model.add("textures", textures);
    }

    private static void writePlaceholderBlockTextures(JsonObject model) {
        JsonObject textures = new JsonObject();
        textures.addProperty("all", "minecraft:block/stone");
        model.add("textures", textures);
    }

    private static void writeItemTexture(JsonObject model, MLuaTextureDescriptor texture) {
        JsonObject textures = new JsonObject();
        // layer0 takes the "all" texture, else the first face value, else the barrier texture.
        textures.addProperty("layer0", texture.all() != null ? texture.all() : firstTexture(texture, "minecraft:item/barrier"));
        model.add("textures", textures);
    }

    private static void writePlaceholderItemTexture(JsonObject model) {
        JsonObject textures = new JsonObject();
        textures.addProperty("layer0", "minecraft:item/barrier");
        model.add("textures", textures);
    }

    private static String firstTexture(MLuaTextureDescriptor texture, String fallback) {
        // The result depends on the iteration order of the faces map; an empty map yields the
        // fallback.
        return texture.faces().values().stream().findFirst().orElse(fallback);
    }

    /**
     * Single variant keyed by "", so every block state uses ns:block/path, the model file
     * writeBlocks writes just before.
     */
    private static JsonObject defaultBlockState(String namespace, String path) {
        JsonObject blockState = new JsonObject();
        JsonObject variants = new JsonObject();
        JsonObject defaultVariant = new JsonObject();
        defaultVariant.addProperty("model", namespace + ":block/" + path);
        variants.add("", defaultVariant);
        blockState.add("variants", variants);
        return blockState;
    }

    private static void put(Map<String, byte[]> data, String path, String content) {
        data.put(path, content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Splits at the first colon: "a:b:c" gives namespace "a" and path "b:c". A missing colon gives
     * "minecraft" and the whole string as path.
     */
    private static String namespaceOf(String id) {
        int separator = id.indexOf(':');
        return separator >= 0 ? id.substring(0, separator) : "minecraft";
    }

    private static String pathOf(String id) {
        int separator = id.indexOf(':');
        return separator >= 0 ? id.substring(separator + 1) : id;
    }

    /**
     * These overloads take the id's string form and reuse the string split.
     */
    private static String namespaceOf(class_2960 id) {
        return namespaceOf(id.toString());
    }

    private static String pathOf(class_2960 id) {
        return pathOf(id.toString());
    }

    /**
     * A missing classpath resource is skipped without error; try-with-resources closes the stream
     * after readAllBytes.
     */
    private static void copyRootResource(Map<String, byte[]> data, String targetPath, String resourcePath) throws IOException {
        try (InputStream inputStream = MLuaGeneratedAssetPack.class.getResourceAsStream(resourcePath)) {
            if (inputStream != null) {
                data.put(targetPath, inputStream.readAllBytes());
            }
        }
    }

    /**
     * Every lookup below reads the current static DATA map. Returned suppliers open a new
     * ByteArrayInputStream on each call, so a resource can be read more than once.
     */
    public static final class PackResourcesImpl extends class_3255 {
        public PackResourcesImpl(Map<String, byte[]> data) {
            super("mlua_generated_assets", true);
        }

        /**
         * Root-level lookup: elements are joined with "/", so ("pack.png") looks up "pack.png".
         * Null is returned when the path is absent.
         */
        public class_7367<InputStream> method_14410(String... elements) {
            String path = String.join("/", elements);
            byte[] bytes = DATA.get(path);
            return bytes == null ? null : () -> new ByteArrayInputStream(bytes);
        }

        public class_7367<InputStream> method_14405(class_3264 type, class_2960 location) {
            // Only these two enum constants map to a root; any other value yields no resource.
            String root = switch (type) {
                case field_14188 -> "assets/";
                case field_14190 -> "data/";
                default -> null;
            };
            if (root == null) {
                return null;
            }

            // A location "foo:models/item/x.json" with field_14188 becomes
            // "assets/foo/models/item/x.json".
            String path = root + namespaceOf(location) + "/" + pathOf(location);
            byte[] bytes = DATA.get(path);
            // Retries with ".json" appended, so a location given without its extension still finds
            // the generated file.
            if (bytes == null && !path.endsWith(".json")) {
                bytes = DATA.get(path + ".json");
            }

            // Copied into an effectively final local so the lambda can capture it.
            byte[] resolved = bytes;
            return resolved == null ? null : () -> new ByteArrayInputStream(resolved);
        }

        public void method_14408(class_3264 type, String namespace, String path, class_3262.class_7664 consumer) {
            String root = switch (type) {
                case field_14188 -> "assets/";
                case field_14190 -> "data/";
                default -> null;
            };
            if (root == null) {
                return;
            }

            // A plain startsWith match with no trailing slash, so path "models/item" also matches
            // keys under "models/items_extra/".
            String prefix = root + namespace + "/" + path;
            DATA.forEach((resourcePath, content) -> {
                if (resourcePath.startsWith(prefix)) {
                    // Strips "root/namespace/", so "assets/foo/models/item/x.json" is reported as
                    // foo:models/item/x.json.
                    String relativePath = resourcePath.substring((root + namespace + "/").length());
                    class_2960 id = MLuaResourceLocations.build(namespace, relativePath);
                    consumer.accept(id, () -> new ByteArrayInputStream(content));
                }
            });
        }

        /**
         * Collects the second path segment of each key under the root, so "assets/foo/..."
         * contributes "foo". Root-level keys such as pack.mcmeta never match. A new set is built
         * on every call.
         */
        public java.util.Set<String> method_14406(class_3264 type) {
            String root = switch (type) {
                case field_14188 -> "assets/";
                case field_14190 -> "data/";
                default -> null;
            };
            if (root == null) {
                return java.util.Set.of();
            }

            Set<String> namespaces = new HashSet<>();
            for (String key : DATA.keySet()) {
                if (key.startsWith(root)) {
                    String[] parts = key.split("/");
                    if (parts.length > 1) {
                        namespaces.add(parts[1]);
                    }
                }
            }
            return namespaces;
        }

        public <T> T method_14407(class_3270<T> serializer) throws IOException {
            // Only the metadata serializer, compared by identity, is answered; it receives the
            // inner "pack" object from pack.mcmeta. Any other serializer gets null.
            if (serializer == class_3272.field_14202) {
                byte[] bytes = DATA.get("pack.mcmeta");
                if (bytes == null) {
                    return null;
                }
                JsonObject root = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject();
                return serializer.method_14421(root.getAsJsonObject("pack"));
            }
            return null;
        }

        public String method_14409() {
            return PACK_ID;
        }

        /**
         * Nothing to release, because all content lives in the shared in-memory map.
         */
        public void close() {
        }
    }
}
