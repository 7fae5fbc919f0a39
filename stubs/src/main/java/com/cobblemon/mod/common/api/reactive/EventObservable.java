// Stand-in for Cobblemon's EventObservable (host, not rebuilt).
package com.cobblemon.mod.common.api.reactive;

import com.cobblemon.mod.common.api.Priority;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** An event channel: handlers run in priority order, then in the order they subscribed. */
public final class EventObservable<T> {
    private record Handler<T>(Priority priority, Function1<T, Unit> handler) {}
    private final List<Handler<T>> handlers = new ArrayList<>();

    /**
     * Returns nothing in this stub, unlike Cobblemon's subscribe, which hands back a subscription
     * that can be cancelled.
     */
    public synchronized void subscribe(Priority priority, Function1<T, Unit> handler) {
        handlers.add(new Handler<>(priority, handler));
        handlers.sort(Comparator.comparing(Handler::priority));
    }

    /** Host side: delivers the event to every handler. */
    public void post(T event) {
        List<Handler<T>> snapshot;
        synchronized (this) { snapshot = List.copyOf(handlers); }
        for (Handler<T> h : snapshot) h.handler().invoke(event);
    }
}
