// Stand-in for the game's class_2943 (intermediary name); plain state, not the game's code.
package net.minecraft;

/** A kind of value kept in an entity's synched data. */
public final class class_2943<T> {
    public static final class_2943<Float> field_13320 = new class_2943<>(Float.class);

    private final Class<T> valueClass;

    private class_2943(Class<T> valueClass) { this.valueClass = valueClass; }

    public Class<T> valueClass() { return valueClass; }
}
