package scroll;

/** An adapter that names its positions for the fast-scroll bubble of GalleryRecyclerView. */
public interface ScrollLabelProvider {
    /** The label shown while the thumb is dragged over this adapter position; "" for none. */
    String getScrollLabel(int position);
}
