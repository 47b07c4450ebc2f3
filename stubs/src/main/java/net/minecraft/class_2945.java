// Stand-in for the game's class_2945 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** An entity's synched data: values by key, defined once and then set. */
public class class_2945 {
    private static final Map<Class<?>, Integer> NEXT_IDS = new HashMap<>();

    private final class_1297 entity;
    private final Map<Integer, Object> values = new HashMap<>();
    private boolean dirty;

    public class_2945(class_1297 entity) {
        this.entity = entity;
    }

    /** A new key for the class: ids count on from those its superclasses took. */
    public static synchronized <T> class_2940<T> method_12791(Class<? extends class_1297> owner, class_2943<T> serializer) {
        int id = NEXT_IDS.getOrDefault(owner, -1) + 1;
        for (Class<?> c = owner.getSuperclass(); c != null && id == 0; c = c.getSuperclass()) {
            if (NEXT_IDS.containsKey(c)) id = NEXT_IDS.get(c) + 1;
        }
        NEXT_IDS.put(owner, id);
        return new class_2940<>(id, serializer);
    }

    public <T> void method_12784(class_2940<T> key, T value) {
        if (values.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id() + "!");
        values.put(key.id(), value);
    }

    public <T> void method_12778(class_2940<T> key, T value) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        values.put(key.id(), value);
        dirty = true;
    }

    @SuppressWarnings("unchecked")
    public <T> T get(class_2940<T> key) {
        if (!values.containsKey(key.id())) throw new IllegalArgumentException("Data value id not defined: " + key.id());
        return (T) values.get(key.id());
    }

    public boolean isDirty() { return dirty; }
    public class_1297 entity() { return entity; }
}
