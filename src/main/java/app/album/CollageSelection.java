package app.album;

import com.prisario.gallery.entity.ImageEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The images picked for a collage, in pick order; one image may be picked more than once. The
 * listener hears the count after every change, reordering included.
 */
public class CollageSelection {

    public interface Listener {
        void onSelectionChanged(int count);
    }

    private final List<ImageEntity> selected = new ArrayList<>();
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** The live list. */
    public List getSelected() {
        return selected;
    }

    public boolean contains(ImageEntity image) {
        return selected.contains(image);
    }

    public void add(ImageEntity image) {
        selected.add(image);
        notifyChanged();
    }

    /** Indexes outside the list (such as RecyclerView.NO_POSITION) change nothing. */
    public void removeAt(int index) {
        if (index >= 0 && index < selected.size()) {
            selected.remove(index);
            notifyChanged();
        }
    }

    /** Moves the entry at from to to, shifting those in between. */
    public void move(int from, int to) {
        if (from >= 0 && from < selected.size() && to >= 0 && to < selected.size() && from != to) {
            selected.add(to, selected.remove(from));
            notifyChanged();
        }
    }

    public void clear() {
        selected.clear();
        notifyChanged();
    }

    private void notifyChanged() {
        if (listener != null) {
            listener.onSelectionChanged(selected.size());
        }
    }
}
