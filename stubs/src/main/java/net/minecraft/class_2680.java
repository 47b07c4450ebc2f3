// Stand-in for the game's class_2680 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A block with values for its properties. Immutable: setting a value gives another state. */
public class class_2680 {
    private final class_2248 block;
    private final Map<class_2769<?>, Comparable<?>> values;

    public class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.block = block;
        this.values = Collections.unmodifiableMap(new LinkedHashMap<>(values));
    }

    public class_2248 method_26204() { return block; }

    public boolean isOf(class_2248 other) { return block == other; }

    public Collection<class_2769<?>> properties() { return values.keySet(); }

    public Map<class_2769<?>, Comparable<?>> values() { return values; }

    public boolean method_28498(class_2769<?> property) { return values.containsKey(property); }

    @SuppressWarnings("unchecked")
    public <T extends Comparable<T>> T method_11654(class_2769<T> property) {
        Comparable<?> v = values.get(property);
        if (v == null && !values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + this);
        }
        return (T) v;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + this);
        }
        if (!property.method_11898().contains(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value);
        }
        Map<class_2769<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        // Builds a new state on each call; the game hands back one of the block's prebuilt states,
        // so identity comparison of states works there but not here.
        return new class_2680(block, next);
    }

    public boolean method_26215() { return block.isAir(); }

    /** Solid: a block that is not air and that entities collide with. */
    public boolean method_51367() { return !block.isAir() && block.settings().collidable(); }

    /** Whether the given side is a full solid face (true for full solid opaque blocks). */
    public boolean method_26206(class_1937 level, class_2338 pos, class_2350 side) {
        // Ignores level, position and side; the game checks the state's shape at that position
        // against the given face.
        return method_51367() && block.settings().opaque();
    }

    public class_2498 method_26231() { return block.method_9573(this); }

    public class_3610 fluidState() { return block.fluidState(this); }

    public int luminance() { return block.settings().luminance(this); }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2680 s && s.block == block && s.values.equals(values);
    }

    @Override
    public int hashCode() { return 31 * System.identityHashCode(block) + values.hashCode(); }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("Block{").append(block.idString()).append('}');
        if (!values.isEmpty()) {
            sb.append('[');
            boolean first = true;
            for (Map.Entry<class_2769<?>, Comparable<?>> e : values.entrySet()) {
                if (!first) sb.append(',');
                first = false;
                sb.append(e.getKey().method_11899()).append('=').append(name(e.getKey(), e.getValue()));
            }
            sb.append(']');
        }
        return sb.toString();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String name(class_2769 property, Comparable value) {
        return property.method_11901(value);
    }
}
