// Stand-in for the game's class_327 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Font with fixed-width glyphs: every character is 6 pixels wide, a line is 9 pixels high. */
public class class_327 {
    public static final int CHAR_WIDTH = 6;

    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    public int width(class_2561 text) {
        return text == null ? 0 : method_1727(text.getString());
    }
}
