/*
 * Process-wide registry of listeners keyed by event name; a dispatch calls each listener for that
 * name in the order added, on the caller's thread.
 */
package cn.norrovia.events;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ULEventDispatcher {
    public interface Listener {
        void onEvent(String event, Object data);
    }

    private static ULEventDispatcher instance;
    private final Map<String, List<Listener>> listeners = new HashMap<String, List<Listener>>();

    public synchronized static ULEventDispatcher getInstance() {
        if (instance == null) {
            instance = new ULEventDispatcher();
        }
        return instance;
    }

    public synchronized void addEventListener(String event, Listener listener) {
        // Adding the same listener twice keeps it twice, so it is called twice.
        listeners.computeIfAbsent(event, k -> new ArrayList<Listener>()).add(listener);
    }

    public void dispatchEventWith(String event, Object data) {
        List<Listener> list;
        synchronized (this) {
            // Copying under the lock lets listeners add listeners mid-dispatch without a
            // ConcurrentModificationException, and runs them without holding the lock.
            list = new ArrayList<Listener>(listeners.getOrDefault(event, new ArrayList<Listener>()));
        }
        for (Listener listener : list) {
            listener.onEvent(event, data);
        }
    }
}
