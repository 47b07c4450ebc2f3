// Stand-in for the game's class_5904 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** The packet that sets the title text shown on a client's screen. */
public class class_5904 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5904(class_2561 text) {
        this.text = text;
    }

    public class_2561 text() { return text; }

    @Override
    public String toString() { return "SetTitleText[" + (text == null ? "" : text.getString()) + "]"; }
}
