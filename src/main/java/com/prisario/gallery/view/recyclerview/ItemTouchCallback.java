package com.prisario.gallery.view.recyclerview;

/** DragCallback of the vault photo grid. */
public class ItemTouchCallback extends DragCallback {
    public ItemTouchCallback(DragFilter filter) {
        super(filter);
    }
}
