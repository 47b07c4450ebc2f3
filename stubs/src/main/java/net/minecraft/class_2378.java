// Stand-in for the game's class_2378 (intermediary name); plain state, not the game's code.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

/** A registry: entries by id, in registration order, closed to new entries once frozen. */
public class class_2378<T> implements Iterable<T> {
    private final class_5321<? extends class_2378<T>> key;
    private final class_2960 defaultId;
    private final Map<class_2960, T> byId = new LinkedHashMap<>();
    private final Map<T, class_2960> idOf = new IdentityHashMap<>();
    private final List<T> byRawId = new ArrayList<>();
    private boolean frozen;

    public class_2378(class_5321<? extends class_2378<T>> key) {
        this(key, null);
    }

    /** defaultId names the entry that lookups of unknown ids fall back to (when it is registered). */
    public class_2378(class_5321<? extends class_2378<T>> key, class_2960 defaultId) {
        this.key = key;
        this.defaultId = defaultId;
    }

    public static <V, T extends V> T method_10230(class_2378<V> registry, class_2960 id, T value) {
        return registry.register(id, value);
    }

    public synchronized <E extends T> E register(class_2960 id, E value) {
        if (frozen) throw new IllegalStateException("Registry is already frozen (trying to add key " + id + ")");
        if (id == null || value == null) throw new NullPointerException("Registry entries need an id and a value");
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + id + "' to registry " + key.method_29177());
        if (idOf.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key.method_29177());
        byId.put(id, value);
        idOf.put(value, id);
        byRawId.add(value);
        return value;
    }

    /**
     * This stub only sets the flag; the game's freeze also checks that every intrusive entry was
     * registered and fails otherwise.
     */
    public void freeze() { frozen = true; }

    public boolean isFrozen() { return frozen; }

    public class_5321<? extends class_2378<T>> key() { return key; }

    private T defaultValue() { return defaultId == null ? null : byId.get(defaultId); }

    public T method_10223(class_2960 id) {
        T value = id == null ? null : byId.get(id);
        return value != null ? value : defaultValue();
    }

    public Optional<T> method_17966(class_2960 id) {
        return Optional.ofNullable(id == null ? null : byId.get(id));
    }

    public class_2960 method_10221(T value) {
        class_2960 id = idOf.get(value);
        return id != null || defaultValue() == null ? id : defaultId;
    }

    public boolean method_10250(class_2960 id) { return byId.containsKey(id); }

    public Set<class_2960> method_10235() { return Collections.unmodifiableSet(byId.keySet()); }

    public int size() { return byRawId.size(); }

    public Stream<T> stream() { return byRawId.stream(); }

    @Override
    public Iterator<T> iterator() { return Collections.unmodifiableList(byRawId).iterator(); }

    @Override
    public String toString() { return "Registry[" + key.method_29177() + "]"; }
}
