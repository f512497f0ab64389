package com.prisario.gallery.view.recyclerview;

/** An adapter whose items DragCallback can reorder. */
public interface ItemTouchAdapter {
    /** The item at from was dragged onto position to; the adapter moves it and notifies. */
    void onItemMove(int from, int to);
}
