// Stand-in for the game's class_3264 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Pack type: client resources (under "assets") or server data (under "data"). */
public enum class_3264 {
    field_14188("assets"),
    field_14190("data");

    private final String directory;

    class_3264(String directory) {
        this.directory = directory;
    }

    public String directory() { return directory; }
}
