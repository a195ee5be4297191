/*
 * Holds the executor, backend registry, clock, uploader and event store that EventDispatchTask's
 * transport case reads; the constructor only stores them. The shared logger is named after class
 * o.
 */
package app.dispatch2;

import h1.o;

import i1.e;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public final class TransportScheduler implements m1.d {
    public static final Logger LOGGER = Logger.getLogger(o.class.getName());
    public final Executor executor;
    public final p1.c eventStore;
    public final b7.e clock;
    public final o1.d uploader;
    public final e registry;

    public TransportScheduler(Executor executor, e registry, b7.e clock, o1.d uploader, p1.c eventStore) {
        this.executor = executor;
        this.registry = registry;
        this.clock = clock;
        this.uploader = uploader;
        this.eventStore = eventStore;
    }
}
