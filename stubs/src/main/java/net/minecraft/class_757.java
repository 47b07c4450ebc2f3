// Stand-in for the game's class_757 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Game renderer: owns the main camera and gives the frame its field of view. */
public class class_757 {
    private final class_4184 camera = new class_4184();

    public class_4184 method_19418() { return camera; }

    /** The frame's field of view in degrees: the client's FOV option. */
    public double getFov() { return class_310.method_1551().field_1690.method_41808().method_41753(); }
}
