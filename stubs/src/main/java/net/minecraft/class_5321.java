// Stand-in for the game's class_5321 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.Objects;

/** A typed key: the id of a registry plus the id of an entry in it. */
public final class class_5321<T> {
    private static final class_2960 ROOT = new class_2960("minecraft", "root");

    private final class_2960 registry;
    private final class_2960 location;

    private class_5321(class_2960 registry, class_2960 location) {
        this.registry = registry;
        this.location = location;
    }

    /** The key of an entry in the registry named by registryKey. */
    public static <T> class_5321<T> of(class_5321<? extends class_2378<T>> registryKey, class_2960 location) {
        return new class_5321<>(registryKey.location, location);
    }

    /** The key naming a registry itself. */
    public static <T> class_5321<class_2378<T>> ofRegistry(class_2960 location) {
        return new class_5321<>(ROOT, location);
    }

    public class_2960 method_29177() { return location; }

    public class_2960 registry() { return registry; }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_5321<?> k && k.registry.equals(registry) && k.location.equals(location);
    }

    @Override
    public int hashCode() { return Objects.hash(registry, location); }

    @Override
    public String toString() { return "ResourceKey[" + registry + " / " + location + "]"; }
}
