// Stand-in for the game's class_2818 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A 16 by 16 column of its level: reads and writes go to the level's block map. */
public class class_2818 {
    private final class_1937 level;
    private final class_1923 pos;

    public class_2818(class_1937 level, class_1923 pos) {
        this.level = level;
        this.pos = pos;
    }

    public class_1923 method_12004() { return pos; }

    public class_1937 method_12200() { return level; }

    private class_2338 inColumn(class_2338 p) {
        return new class_2338((pos.field_9181 << 4) + (p.method_10263() & 15), p.method_10264(), (pos.field_9180 << 4) + (p.method_10260() & 15));
    }

    /** The state at a position (x and z taken within this column). */
    public class_2680 method_8320(class_2338 p) { return level.method_8320(inColumn(p)); }

    /** Sets a state (x and z within this column) and gives back the previous one, or null if nothing changed. */
    public class_2680 method_12010(class_2338 p, class_2680 state, boolean moved) {
        class_2338 at = inColumn(p);
        class_2680 old = level.method_8320(at);
        return level.method_8652(at, state, 3) ? old : null;
    }

    /** The biome holder at biome coordinates (blocks divided by four). */
    public class_6880<class_1959> method_16359(int x, int y, int z) {
        return level.method_23753(new class_2338(x << 2, y << 2, z << 2));
    }
}
