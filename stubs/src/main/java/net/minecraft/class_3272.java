// Stand-in for the game's class_3272 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.google.gson.JsonObject;

/** The "pack" section of a pack's metadata: description and format number. */
public class class_3272 {
    public static final class_3270<class_3272> field_14202 = new class_3270<>() {
        @Override
        public String sectionName() { return "pack"; }

        @Override
        public class_3272 method_14421(JsonObject json) {
            String description = json.has("description") ? json.get("description").getAsString() : "";
            return new class_3272(class_2561.method_43470(description), json.get("pack_format").getAsInt());
        }
    };

    private final class_2561 description;
    private final int packFormat;

    public class_3272(class_2561 description, int packFormat) {
        this.description = description;
        this.packFormat = packFormat;
    }

    public class_2561 description() { return description; }

    public int packFormat() { return packFormat; }
}
