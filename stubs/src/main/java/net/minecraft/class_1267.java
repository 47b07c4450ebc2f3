// Stand-in for the game's class_1267 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Difficulty: peaceful, easy, normal, hard (ids 0 to 3). */
public enum class_1267 {
    field_5801(0, "peaceful"),
    field_5805(1, "easy"),
    field_5802(2, "normal"),
    field_5807(3, "hard");

    private final int id;
    private final String key;

    class_1267(int id, String key) {
        this.id = id;
        this.key = key;
    }

    public int method_5460() { return id; }

    public String key() { return key; }

    /** The difficulty with that name, or null. */
    public static class_1267 method_16691(String name) {
        for (class_1267 d : values()) {
            if (d.key.equals(name)) return d;
        }
        return null;
    }
}
