// Stand-in for the game's class_4608 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Overlay texture coordinates packed in an int; field_21444 is "no overlay". */
public class class_4608 {
    public static final int field_21444 = 0;

    private class_4608() {
    }
}
