package tool;

import java.util.ArrayList;
import java.util.List;

/** The editor screens open now, which the editor tools report to; each registers while it exists. */
public final class ToolListenerRegistry {
    private static final ToolListenerRegistry instance = new ToolListenerRegistry();
    private final List<Object> listeners = new ArrayList<>();

    private ToolListenerRegistry() {
    }

    public static ToolListenerRegistry getInstance() {
        return instance;
    }

    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void unregister(Object listener) {
        listeners.remove(listener);
    }

    public synchronized List<Object> getListeners() {
        return new ArrayList<>(listeners);
    }
}
