// Stand-in for the game's class_2756 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The half of a two-block-tall block. */
public enum class_2756 {
    field_12609("upper"),
    field_12607("lower");

    private final String key;

    class_2756(String key) {
        this.key = key;
    }

    @Override
    public String toString() { return key; }
}
