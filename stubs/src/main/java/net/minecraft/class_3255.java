// Stand-in for the game's class_3255 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Base of pack resources: a name, a built-in flag and metadata read from the root "pack.mcmeta". */
public abstract class class_3255 implements class_3262 {
    private final String name;
    private final boolean builtin;

    protected class_3255(String name, boolean builtin) {
        this.name = name;
        this.builtin = builtin;
    }

    @Override
    public String method_14409() { return name; }

    public boolean isBuiltin() { return builtin; }

    @Override
    public <T> T method_14407(class_3270<T> serializer) throws IOException {
        class_7367<InputStream> supplier = method_14410("pack.mcmeta");
        if (supplier == null) return null;
        try (Reader reader = new InputStreamReader(supplier.get(), StandardCharsets.UTF_8)) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            JsonObject section = root.getAsJsonObject(serializer.sectionName());
            return section == null ? null : serializer.method_14421(section);
        }
    }

    @Override
    public void close() {
    }
}
