// Stand-in for the game's class_5894 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Packet: Sets the action bar text (as the project uses it). */
public class class_5894 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5894(class_2561 text) {
        this.text = text;
    }

    public class_2561 text() { return text; }

    @Override
    public String toString() { return getClass().getSimpleName() + "[" + text.getString() + "]"; }
}
