package com.prisario.gallery.view.recyclerview;

/**
 * Drag-selection callbacks of SlidingSelectLayout. Positions are adapter positions.
 */
public interface SelectionListener {
    /** A finger went down on this item; it is the anchor of any slide that follows. */
    void onSlideStart(int position);

    /** The finger moved from the item at start onto the item at end (either may be larger). */
    void onSlideSelect(int start, int end);

    /** The finger is now over this item. */
    void onSlideTo(int position);

    /** The slide is over (finger lifted or gesture cancelled). */
    void onSlideEnd();
}
