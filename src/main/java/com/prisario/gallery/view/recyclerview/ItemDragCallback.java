package com.prisario.gallery.view.recyclerview;

/** DragCallback of the vault grid (albums and loose images in one adapter). */
public class ItemDragCallback extends DragCallback {
    public ItemDragCallback(DragFilter filter) {
        super(filter);
    }
}
