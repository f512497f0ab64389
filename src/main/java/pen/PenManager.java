package pen;

import java.util.ArrayList;
import java.util.List;

/**
 * The drawing history of the open brush tool: each state is what the drawing holds after a
 * stroke (the strokes so far). undo and redo step through it and give the state to show; the
 * listener hears the undo and redo counts after each change.
 */
public final class PenManager {
    private static final PenManager instance = new PenManager();
    private final List<Object> states = new ArrayList<>();
    private int current = -1;
    private PenListener listener;

    private PenManager() {
    }

    public static PenManager getInstance() {
        return instance;
    }

    public void setListener(PenListener listener) {
        this.listener = listener;
    }

    /** A stroke ended: state is the drawing now. Undone states are dropped. */
    public synchronized void push(Object state) {
        while (states.size() > current + 1) {
            states.remove(states.size() - 1);
        }
        states.add(state);
        current++;
        notifyCounts();
    }

    /** The state before the current one; null means the empty drawing. */
    public synchronized Object undo() {
        if (current >= 0) {
            current--;
            notifyCounts();
        }
        return current >= 0 ? states.get(current) : null;
    }

    public synchronized Object redo() {
        if (current < states.size() - 1) {
            current++;
            notifyCounts();
        }
        return current >= 0 ? states.get(current) : null;
    }

    public synchronized void clear() {
        states.clear();
        current = -1;
        listener = null;
    }

    private void notifyCounts() {
        if (listener != null) {
            listener.onUndoRedoCountChanged(current + 1, states.size() - 1 - current);
        }
    }

    public interface PenListener {
        void onUndoRedoCountChanged(int undoCount, int redoCount);
    }
}
