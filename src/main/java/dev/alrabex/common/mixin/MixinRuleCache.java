/*
 * Saves a list of mixin rules to a JSON file with Gson and reads it back; a missing file loads as
 * an empty list.
 */
package dev.alrabex.common.mixin;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class MixinRuleCache {
    private static final Gson GSON = new Gson();

    public static void save(Path path, List<MLuaMixinRule> rules) throws IOException {
        try (FileWriter writer = new FileWriter(path.toFile())) {
            GSON.toJson(rules, writer);
        }
    }

    public static List<MLuaMixinRule> load(Path path) throws IOException {
        if (!path.toFile().exists()) {
            return new ArrayList<>();
        }
        try (FileReader reader = new FileReader(path.toFile())) {
            // The TypeToken carries the generic element type, so Gson builds MLuaMixinRule objects
            // instead of generic maps.
            return GSON.fromJson(reader, new TypeToken<List<MLuaMixinRule>>(){}.getType());
        }
    }
}
