// Stand-in for the game's class_3002 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A server boss bar known by an id (white, one piece, until changed). */
public class class_3002 extends class_3213 {
    private final class_2960 key;

    public class_3002(class_2960 key, class_2561 name) {
        super(name, class_1259.class_1260.field_5786, class_1259.class_1261.field_5795);
        this.key = key;
    }

    public class_2960 key() { return key; }
}
