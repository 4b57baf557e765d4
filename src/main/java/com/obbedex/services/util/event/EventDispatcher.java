/*
 * Keeps the set of registered event subscribers in one shared instance.
 */
package com.obbedex.services.util.event;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The objects that listen for the services' events.
 */
public class EventDispatcher {
    public static final EventDispatcher INSTANCE = new EventDispatcher();

    /**
     * A copy-on-write set: registering the same object twice keeps one entry, and threads may
     * register and unregister concurrently.
     */
    private final Set<Object> subscribers = new CopyOnWriteArraySet<>();

    public void register(Object subscriber) {
        subscribers.add(subscriber);
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
    }
}
