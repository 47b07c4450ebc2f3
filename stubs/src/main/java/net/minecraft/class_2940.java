// Stand-in for the game's class_2940 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** Key of one synched data value: an id within the entity class and the value's serializer. */
public final class class_2940<T> {
    private final int id;
    private final class_2943<T> serializer;

    public class_2940(int id, class_2943<T> serializer) {
        this.id = id;
        this.serializer = serializer;
    }

    public int id() { return id; }
    public class_2943<T> serializer() { return serializer; }
}
