// Stand-in for the game's class_155 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Constants of the game build: the version these stand-ins present. */
public final class class_155 {
    private class_155() {
    }

    /** The game version the project is written for. */
    public static final String VERSION_NAME = "1.20.1";

    private static final Version CURRENT = new Version(VERSION_NAME);

    public static Version method_16673() { return CURRENT; }

    public static final class Version {
        private final String name;

        Version(String name) { this.name = name; }

        public String method_48019() { return name; }
    }
}
