// Stand-in for Fabric API's net.fabricmc.fabric.api.event.Event: listeners called in the order
// they registered, through one invoker.
package net.fabricmc.fabric.api.event;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public final class Event<T> {

    /** Every event made, so that the host can start each run with none registered. */
    private static final List<Event<?>> ALL = new ArrayList<>();

    private final List<T> listeners = new ArrayList<>();
    private final T invoker;

    /** The invoker factory gets the live listener list and calls each listener in turn. */
    public Event(Function<List<T>, T> invokerFactory) {
        this.invoker = invokerFactory.apply(listeners);
        ALL.add(this);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }

    /** Drops every listener of every event (the host does this before it loads the mods again). */
    public static void clearAll() {
        ALL.forEach(event -> event.listeners.clear());
    }
}
