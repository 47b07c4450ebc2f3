// Stand-in for the game's class_5905 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Packet: title timings in ticks (fade in, stay, fade out). */
public class class_5905 implements class_2596<class_2602> {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public class_5905(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    public int fadeIn() { return fadeIn; }

    public int stay() { return stay; }

    public int fadeOut() { return fadeOut; }

    @Override
    public String toString() { return "class_5905[" + fadeIn + ", " + stay + ", " + fadeOut + "]"; }
}
