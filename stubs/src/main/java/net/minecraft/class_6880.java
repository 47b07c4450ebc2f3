// Stand-in for the game's class_6880 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A holder of a registry value. */
public final class class_6880<T> {
    private final T value;

    public class_6880(T value) {
        this.value = value;
    }

    public T comp_349() { return value; }
}
