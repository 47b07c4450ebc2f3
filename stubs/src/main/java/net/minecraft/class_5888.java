// Stand-in for the game's class_5888 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Packet: clears the shown title; with reset, also the title timings (as the project uses it). */
public class class_5888 implements class_2596<class_2602> {
    private final boolean reset;

    public class_5888(boolean reset) {
        this.reset = reset;
    }

    public boolean reset() { return reset; }

    @Override
    public String toString() { return "class_5888[reset=" + reset + "]"; }
}
