package com.prisario.gallery.view.recyclerview;

/** A view holder that shows when DragCallback picks it up and drops it. */
public interface ItemTouchHolder {
    void onItemSelected();

    void onItemClear();
}
