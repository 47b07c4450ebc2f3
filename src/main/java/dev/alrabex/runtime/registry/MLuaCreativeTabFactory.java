/*
 * Builds a creative tab from a property map. The title and icon id are turned into strings, with
 * defaults "MLua" and "minecraft:stone". Each entry of an items list is resolved through stack and
 * added if method_7960 is false for it.
 */
package dev.alrabex.runtime.registry;

import dev.alrabex.loaderapi.LoaderApi;
import dev.alrabex.minecraft.MLuaResourceLocations;

import java.util.List;
import java.util.Map;

import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_7923;

public final class MLuaCreativeTabFactory {
    public class_1761 create(String modId, String name, Map<String, Object> properties) {
        // A key mapped to null still yields the text "null", because getOrDefault falls back only
        // for missing keys.
        String title = String.valueOf(properties.getOrDefault("title", "MLua"));
        String iconId = String.valueOf(properties.getOrDefault("icon", "minecraft:stone"));
        Object items = properties.get("items");
        
        // The builder from LoaderApi is cast, so a builder of any other type fails with
        // ClassCastException.
        class_1761.class_7913 builder = (class_1761.class_7913) LoaderApi.registry().createCreativeTabBuilder();
        return builder
            .method_47321(class_2561.method_43470(title))
            .method_47320(() -> stack(iconId))
            .method_47317((params, output) -> {
                if (items instanceof List<?> list) {
                    for (Object value : list) {
                        class_1799 stack = stack(String.valueOf(value));
                        if (!stack.method_7960()) {
                            output.method_45420(stack);
                        }
                    }
                }
            })
            .method_47324();
    }
    
    /**
     * An id that cannot be resolved yields class_1799.field_8037 instead of null, which is why the
     * items loop tests method_7960.
     */
    private class_1799 stack(String id) {
        class_1792 item = class_7923.field_41178.method_17966(MLuaResourceLocations.parse(id)).orElse(null);
        return item == null ? class_1799.field_8037 : new class_1799(item);
    }
}
