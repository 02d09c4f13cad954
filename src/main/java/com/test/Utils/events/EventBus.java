package com.test.Utils.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * App-wide bus for int event codes (see EventCodes). Listeners register for single codes and
 * are called on the posting thread, in the order they registered. A listener that returns true
 * from onEvent consumes the event and later listeners do not get it.
 */
public class EventBus {

    public interface EventListener {
        boolean onEvent(int eventCode, Object... args);
    }

    /**
     * Created lazily under the class lock by getInstance.
     */
    private static EventBus instance;

    private final Map<Integer, List<EventListener>> listeners = new HashMap<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    /** Registering the same listener twice for a code has no further effect. */
    public synchronized void register(EventListener listener, int eventCode) {
        if (listener == null) return;
        List<EventListener> list = listeners.get(eventCode);
        if (list == null) {
            list = new ArrayList<>();
            listeners.put(eventCode, list);
        }
        // contains uses equals, so an equal listener counts as already registered.
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public synchronized void unregister(EventListener listener, int eventCode) {
        List<EventListener> list = listeners.get(eventCode);
        if (list != null) {
            // Removing a listener that was never registered does nothing; the emptied list stays
            // in the map.
            list.remove(listener);
        }
    }

    public void post(int eventCode) {
        // Listeners get an empty args array, never null.
        post(eventCode, new Object[0]);
    }

    /** Listeners may register or unregister while an event is delivered. */
    public void post(int eventCode, Object... args) {
        List<EventListener> copy;
        synchronized (this) {
            List<EventListener> list = listeners.get(eventCode);
            if (list == null || list.isEmpty()) return;
            // Listeners are copied under the lock and called outside it. Changes they make during
            // delivery take effect from the next post.
            copy = new ArrayList<>(list);
        }
        for (EventListener listener : copy) {
            // The first listener to return true stops delivery to the rest.
            if (listener.onEvent(eventCode, args)) {
                break;
            }
        }
    }
}
