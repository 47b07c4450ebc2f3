// Stand-in for the game's class_757 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Game renderer: owns the main camera. */
public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; }
}
