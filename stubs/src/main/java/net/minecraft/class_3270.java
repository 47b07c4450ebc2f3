// Stand-in for the game's class_3270 (intermediary name); plain state, not the game's code.
package net.minecraft;

import com.google.gson.JsonObject;

/** Reads one section of a pack's metadata file. */
public interface class_3270<T> {
    /** The key of the section in the metadata file. */
    String sectionName();

    T method_14421(JsonObject json);
}
