// Stand-in for the game's class_5352 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Where a pack comes from. */
public final class class_5352 {
    public static final class_5352 field_25348 = new class_5352("built-in");

    private final String name;

    private class_5352(String name) {
        this.name = name;
    }

    @Override
    public String toString() { return name; }
}
