// Stand-in for the game's class_2769 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

/** A named block-state property with its list of possible values (boolean, integer range or enum kinds). */
public class class_2769<T extends Comparable<T>> {
    /**
     * No equals or hashCode here, so properties match only by identity; the game's properties are
     * equal when their names and value types are.
     */
    private final String name;
    private final Class<T> type;
    private final List<T> values;
    private final Function<T, String> namer;

    public class_2769(String name, Class<T> type, Collection<T> values, Function<T, String> namer) {
        this.name = name;
        this.type = type;
        this.values = Collections.unmodifiableList(new ArrayList<>(values));
        this.namer = namer;
    }

    public static class_2769<Boolean> ofBoolean(String name) {
        return new class_2769<>(name, Boolean.class, List.of(true, false), String::valueOf);
    }

    public static class_2769<Integer> ofInt(String name, int min, int max) {
        List<Integer> range = new ArrayList<>();
        for (int i = min; i <= max; i++) range.add(i);
        return new class_2769<>(name, Integer.class, range, String::valueOf);
    }

    public static <E extends Enum<E>> class_2769<E> ofEnum(String name, Class<E> type) {
        return new class_2769<>(name, type, List.of(type.getEnumConstants()), e -> e.toString().toLowerCase());
    }

    public String method_11899() { return name; }

    public Class<T> method_11902() { return type; }

    public Collection<T> method_11898() { return values; }

    public String method_11901(T value) { return namer.apply(value); }

    public Optional<T> method_11900(String valueName) {
        for (T v : values) {
            if (namer.apply(v).equals(valueName)) return Optional.of(v);
        }
        return Optional.empty();
    }

    @Override
    public String toString() { return "Property{" + name + "=" + values + "}"; }
}
