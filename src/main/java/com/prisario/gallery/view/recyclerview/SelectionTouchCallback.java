package com.prisario.gallery.view.recyclerview;

/** DragCallback of the album-group browser; the filter passes the selected positions. */
public class SelectionTouchCallback extends DragCallback {
    public SelectionTouchCallback(DragFilter filter) {
        super(filter);
    }
}
