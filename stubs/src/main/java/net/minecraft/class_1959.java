// Stand-in for the game's class_1959 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A biome: here only its temperature. */
public class class_1959 {
    private final float temperature;

    public class_1959(float temperature) {
        this.temperature = temperature;
    }

    public float method_8712() { return temperature; }
}
