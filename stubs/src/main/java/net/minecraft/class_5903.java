// Stand-in for the game's class_5903 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Packet: Sets the subtitle text (as the project uses it). */
public class class_5903 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5903(class_2561 text) {
        this.text = text;
    }

    public class_2561 text() { return text; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + text.getString() + "]"; }
}
