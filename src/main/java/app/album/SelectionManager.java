/*
 * Holds the gallery's current image selection and select-mode flag and reports changes to one
 * SelectionListener. The selection is an ordered list. setSelected and setSelectedAll remove an
 * item before appending it, so getLastSelected gives the most recently selected one. Most list
 * changes report the new size through onCountChanged. setSelectedAndNotify also fires
 * onDataChanged, and setSelectMode drives the SlidingSelectLayout and reports onSelectModeChanged.
 */
package app.album;

import com.prisario.gallery.entity.ImageEntity;
import com.prisario.gallery.view.recyclerview.SlidingSelectLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SelectionManager {
    /**
     * The live list handed out by getSelected. setSelectedAll swaps it for a new LinkedList, so a
     * reference taken earlier stops tracking it.
     */
    private List selectedItems = new ArrayList<>();
    private boolean selectMode;
    private SelectionListener listener;
    private SlidingSelectLayout slidingLayout;

    private void notifyListenerDataChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }

    /**
     * Keeps the source order; for example, [a, b, c] minus [b] gives [a, c].
     */
    private List subtractList(List source, List removals) {
        List result = new LinkedList<ImageEntity>();
        Set removalSet = new HashSet(removals);
        Iterator iterator = source.iterator();
        while (iterator.hasNext()) {
            ImageEntity item = (ImageEntity) iterator.next();
            if (!removalSet.contains(item)) {
                result.add(item);
            }
        }
        return result;
    }

    public void setSelected(ImageEntity item, boolean selected) {
        // remove drops only the first match, and selecting re-adds the item at the end, so
        // reselecting an item moves it to last place.
        selectedItems.remove(item);
        if (selected) {
            selectedItems.add(item);
        }
        notifySelectionCount();
    }

    public void setSelectedAll(List items, boolean selected) {
        // Existing copies of the given items are dropped before re-adding, so the given items end
        // up last, in the order given.
        selectedItems = subtractList(selectedItems, items);
        if (selected) {
            selectedItems.addAll(items);
        }
        notifySelectionCount();
    }

    public void setSelectedAndNotify(ImageEntity item, boolean selected) {
        selectedItems.remove(item);
        if (selected) {
            selectedItems.add(item);
        }
        notifySelectionCount();
        notifyListenerDataChanged();
    }

    public void clearSelected() {
        selectedItems.clear();
        notifySelectionCount();
    }

    public ImageEntity getLastSelected() {
        if (selectedItems.size() > 0) {
            return (ImageEntity) selectedItems.get(selectedItems.size() - 1);
        }
        return null;
    }

    public List getSelected() {
        return selectedItems;
    }

    public boolean allSelectable() {
        Iterator iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ImageEntity item = (ImageEntity) iterator.next();
            if (!item.isSelectable()) {
                return false;
            }
        }
        return true;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public boolean isSelected(ImageEntity item) {
        if (item == null) {
            return false;
        }
        return selectedItems.contains(item);
    }

    public boolean containsAllSelected(List items) {
        if (items == null) {
            return false;
        }
        // An empty items list returns true; a null one returns false.
        return new HashSet(selectedItems).containsAll(items);
    }

    public void notifySelectionCount() {
        if (listener != null) {
            listener.onCountChanged(selectedItems.size());
        }
    }

    /**
     * Keeps only the selected items that also appear in retainItems, in selection order; toRemove
     * holds the items that are kept.
     */
    public void retainSelected(List retainItems) {
        Set removalCheck = new HashSet(retainItems);
        List toRemove = new ArrayList();
        Iterator iterator = selectedItems.iterator();
        while (iterator.hasNext()) {
            ImageEntity item = (ImageEntity) iterator.next();
            if (removalCheck.contains(item)) {
                toRemove.add(item);
            }
        }
        replaceSelected(toRemove);
    }

    public void setSlidingLayout(SlidingSelectLayout layout) {
        slidingLayout = layout;
    }

    public void replaceSelected(List items) {
        selectedItems.clear();
        selectedItems.addAll(items);
        notifySelectionCount();
    }

    public void setSelectMode(boolean mode) {
        selectMode = mode;
        if (slidingLayout != null) {
            slidingLayout.setSelectMode(mode);
        }
        if (!mode) {
            // Leaving select mode empties the list without calling onCountChanged; only
            // onSelectModeChanged fires.
            selectedItems.clear();
        }
        if (listener != null) {
            listener.onSelectModeChanged(mode);
        }
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public interface SelectionListener {
        void onCountChanged(int count);

        void onSelectModeChanged(boolean selectMode);

        void onDataChanged();
    }
}
