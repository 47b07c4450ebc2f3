/*
 * Stores loaded module values by id and keeps a stack of ids still loading, so requiring a module
 * that is mid-load fails with the full chain. Callers pair enter before loading with exit
 * afterwards. Every method locks on the instance.
 */
package dev.alrabex.core.require;

import dev.alrabex.core.engine.MLuaValue;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MLuaModuleCache {
    private final Map<String, MLuaValue> values = new HashMap<>();

    /**
     * Ordered stack of ids being loaded; the last entry is the innermost.
     */
    private final Deque<String> loading = new ArrayDeque<>();

    public synchronized boolean contains(String id) {
        return values.containsKey(id);
    }

    public synchronized MLuaValue get(String id) {
        return values.get(id);
    }

    public synchronized void put(String id, MLuaValue v) {
        values.put(id, v);
    }

    public synchronized void enter(String id) {
        if (loading.contains(id)) {
            StringBuilder s = new StringBuilder("[MLua] Circular Require detected:");

            for (String x : loading) {
                s.append("\n  ").append(x);
            }
            s.append("\n  ").append(id);

            throw new IllegalStateException(s.toString());
        }

        loading.addLast(id);
    }

    public synchronized void Destroy() {
        values.clear();
        loading.clear();
    }

    public synchronized void exit(String id) {
        // Pops only when id is the innermost entry; a mismatched exit leaves the stack unchanged.
        if (!loading.isEmpty() && loading.peekLast().equals(id)) {
            loading.removeLast();
        }
    }

    public synchronized List<String> chain() {
        return List.copyOf(loading);
    }
}
