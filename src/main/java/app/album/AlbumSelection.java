package app.album;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Selection of albums or groups (any entries compared by equals), the counterpart of
 * SelectionManager for album grids. The list keeps selection order. Leaving select mode clears the
 * selection and reports only the mode change.
 */
public class AlbumSelection {
    private final List selected = new ArrayList();
    private boolean selectMode;
    private MenuClickListener listener;

    public void setListener(MenuClickListener listener) {
        this.listener = listener;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
        if (!mode) {
            selected.clear();
        }
        if (listener != null) {
            listener.onSelectModeChanged(mode);
        }
    }

    /** The live list, not a copy. */
    public List getSelected() {
        return selected;
    }

    public boolean isSelected(Object item) {
        return item != null && selected.contains(item);
    }

    public void setSelected(Object item, boolean select) {
        selected.remove(item);
        if (select) {
            selected.add(item);
        }
        notifyCount();
    }

    /** Adds or removes every given entry, each once. */
    public void setSelectedAll(List items, boolean select) {
        selected.removeAll(items);
        if (select) {
            selected.addAll(items);
        }
        notifyCount();
    }

    public void replaceSelected(List items) {
        selected.clear();
        selected.addAll(items);
        notifyCount();
    }

    /** Keeps only the selected entries still present in items, e.g. after a reload. */
    public void retainSelected(List items) {
        Set present = new HashSet(items);
        List kept = new ArrayList();
        for (Object o : selected) {
            if (present.contains(o)) {
                kept.add(o);
            }
        }
        replaceSelected(kept);
    }

    public void clearSelected() {
        selected.clear();
        notifyCount();
    }

    private void notifyCount() {
        if (listener != null) {
            listener.onCountChanged(selected.size());
        }
    }

    public interface MenuClickListener {
        void onCountChanged(int count);

        void onSelectModeChanged(boolean selectMode);
    }
}
