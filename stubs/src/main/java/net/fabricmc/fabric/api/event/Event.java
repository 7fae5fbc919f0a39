// Stand-in for Fabric API's Event (host, not rebuilt).
package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

/** Listeners in registration order; the invoker calls each of them. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** Host side: the factory turns the live listener list into the invoker. */
    public Event(Function<List<T>, T> invokerFactory) {
        // Built once over the live list; Fabric rebuilds invokers per registration.
        this.invoker = invokerFactory.apply(listeners);
    }

    public void register(T listener) {
        listeners.add(listener);
    }

    public T invoker() {
        return invoker;
    }
}
