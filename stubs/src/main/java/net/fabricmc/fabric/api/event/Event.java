// Stand-in for the Fabric API's Event: a list of callbacks and an invoker that calls them all.
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/**
 * The declaring class builds the invoker from the live callback list, so callbacks registered
 * later (even while the event is firing) take part from the next firing on.
 */
public final class Event<T> {
    private final List<T> callbacks = new CopyOnWriteArrayList<>();
    private final T invoker;

    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(callbacks);
    }

    public void register(T callback) {
        callbacks.add(callback);
    }

    /** The host fires the event by calling the invoker. */
    public T invoker() {
        return invoker;
    }
}
