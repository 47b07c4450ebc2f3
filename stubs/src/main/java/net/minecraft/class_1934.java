// Stand-in for the game's class_1934 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Game mode: survival, creative, adventure, spectator (ids 0 to 3). */
public enum class_1934 {
    field_9215(0, "survival"),
    field_9220(1, "creative"),
    field_9216(2, "adventure"),
    field_9219(3, "spectator");

    private final int id;
    private final String key;

    class_1934(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int id() { return id; }

    /** The mode's name, such as "survival". */
    public String method_8381() { return key; }

    /** The mode with that name, or the fallback. */
    public static class_1934 method_8378(String name, class_1934 fallback) {
        for (class_1934 m : values()) {
            if (m.key.equals(name)) return m;
        }
        return fallback;
    }
}
