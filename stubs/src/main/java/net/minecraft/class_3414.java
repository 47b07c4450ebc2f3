// Stand-in for the game's class_3414 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A sound event: the id of a sound. */
public class class_3414 {
    private final class_2960 id;

    protected class_3414(class_2960 id) {
        this.id = id;
    }

    public static class_3414 of(class_2960 id) { return new class_3414(id); }

    public class_2960 method_14833() { return id; }

    @Override
    public String toString() { return "SoundEvent{" + id + "}"; }
}
